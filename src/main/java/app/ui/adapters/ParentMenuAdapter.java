/*
 * Drives a menu list with three row kinds, picked from each ParentMenuItem's type: a profile
 * section, a list of all profiles and a main settings section. getCustomViewType and
 * createContentViewHolder turn the type into a view type and a holder, and bindContentView casts
 * the holder back and wires its clicks. Every click forwards to one ParentMenuListener method,
 * checked for null at click time, so the adapter runs without a listener. The profile list is read
 * from the preferences held by the application's AppServices, not from the adapter's items.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.belvilio.kai.CrazyTalkerApplication;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.profiles.ParentMenuItem;
import com.belvilio.kai.corella.models.profiles.Profile;

import java.util.List;

import app.callbacks.ChildListViewHolder;
import app.callbacks.MenuViewHolder;
import app.callbacks.SettingsViewHolder;
import app.util.AppServices;

public class ParentMenuAdapter extends BaseListAdapter<ParentMenuItem> {
    /**
     * Service container fetched once from the application in the constructor. It supplies the
     * image loader and the preferences.
     */
    private AppServices diManager;
    private ParentMenuListener listener;
    /**
     * Kept for resource lookups such as the active profile's text colour.
     */
    private Context context;

    public ParentMenuAdapter(Activity context, ParentMenuListener listener) {
        super(context, null);
        this.context=context;
        this.listener = listener;
        diManager = CrazyTalkerApplication.getDIManager(context);
    }

    /**
     * Wires the eleven settings rows. Each row's action is the listener method it calls, not its
     * getter's name: for example, getAppLanguage calls onOpenNotifications and getPrivacy calls
     * onOpenLogout.
     */
    private void bindMainMenu(GroupViewHolder holder) {
        SettingsViewHolder settingsViewHolder = (SettingsViewHolder) holder;
        settingsViewHolder.getParentAccount().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenAccount();
                }
            }
        });
        settingsViewHolder.getAppSettings().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenSettings();
                }
            }
        });
        settingsViewHolder.getAppLanguage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenNotifications();
                }
            }
        });
        settingsViewHolder.getSubscription().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenProgress();
                }
            }
        });
        settingsViewHolder.getPrivacy().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onOpenLogout();
                }

            }
        });
        settingsViewHolder.getParentGuide().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenAbout();
                }
            }
        });
        settingsViewHolder.getFeedback().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenHistory();
                }
            }
        });
        settingsViewHolder.getFollowUs().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenReports();
                }
            }
        });
        settingsViewHolder.getTerms().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenSupport();
                }
            }
        });
        settingsViewHolder.getPolicy().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenFavorites();
                }
            }
        });
        // getLogOut calls onOpenDownloads, not onOpenLogout.
        settingsViewHolder.getLogOut().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onOpenDownloads();
                }
            }
        });
        // Fills the version label after the click wiring.
        showVersion(settingsViewHolder.getVersionName());
    }

    /**
     * Rebuilds the profile rows on every bind from the given list, so the list must be non-null.
     * The active profile and its id must also be non-null, or the highlight comparison throws.
     */
    private void bindProfileList(GroupViewHolder holder, List<Profile> value) {
        ChildListViewHolder childListViewHolder = (ChildListViewHolder) holder;
        childListViewHolder.getEditButtonContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddProfile();
                }
            }
        });
        // The holder may be reused, so old rows are removed before new ones are added; without
        // this each rebind would stack another copy of every profile.
        childListViewHolder.getChildListContainer().removeAllViewsInLayout();
        childListViewHolder.getChildListContainer().invalidate();
        for (Profile profile : value) {
            // Each row is inflated fresh with no parent, so rows that are not active keep the
            // layout's default text colour.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.menu_child_list_item, null);
            TextView textView = view.findViewById(R.id.child_name);
            TextView activeProfile = view.findViewById(R.id.active_profile_text);
            AppCompatImageView avatar = view.findViewById(R.id.iv_child_avatar);
            textView.setText(profile.getName());
            diManager.getImageLoader().loadImage(profile.getProfileIconUrl(), avatar,0);
            // highlight the profile that is currently active
            if (diManager.getPreferences().getActiveProfile().getId().equals(profile.getId())) {
                activeProfile.setVisibility(View.VISIBLE);
                textView.setTextColor(context.getResources().getColor(R.color.text_color));

            } else {
                activeProfile.setVisibility(View.GONE);
            }
            View child = view.findViewById(R.id.item_root_container);
            // The loop variable is captured, so each row reports its own profile.
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onProfileSelected(profile);
                    }
                }
            });
            childListViewHolder.getChildListContainer().addView(view);

        }
    }

    /**
     * Wires the four rows of the profile section. As in the main menu, a row's action is the
     * listener method it calls; for example, getTimerSettings calls onOpenLibrary and
     * getCertificates calls onOpenRewards.
     */
    private void bindProfileItem(GroupViewHolder holder) {
        MenuViewHolder menuViewHolder = (MenuViewHolder) holder;
        menuViewHolder.getActivities().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenParentDashboard();
                }
            }
        });
        menuViewHolder.getTimerSettings().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenLibrary();
                }
            }
        });
        menuViewHolder.getBlockedContent().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenBlockedContent();
                }
            }
        });
        menuViewHolder.getCertificates().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenRewards();
                }
            }
        });
    }

    /**
     * Writes a fixed version string into the label; any exception from setText is printed instead
     * of thrown.
     */
    private void showVersion(TextView version) {

        try {
            String versionName = "2.2.102";
            version.setText("Version : " + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PROFILE_ITEM maps to 1 and LIST_ITEM to 2; every other type, MAIN_MENU_ITEM included,
     * becomes 3.
     */
    @Override
    protected int getCustomViewType(int i) {
        ParentMenuItem currentItem = getItems().get(i);
        if (currentItem.getType() == ParentMenuItem.ItemType.PROFILE_ITEM) {
            return 1;
        } else if (currentItem.getType() == ParentMenuItem.ItemType.LIST_ITEM) {
            return 2;
        } else {

            return 3;
        }
    }

    /**
     * Branches on type in step with getCustomViewType. A LIST_ITEM's type-2 ChildListViewHolder
     * falls to bindProfileList, and a MAIN_MENU_ITEM's type-3 SettingsViewHolder reaches
     * bindMainMenu, so each cast matches the holder created.
     */
    @Override
    protected void bindContentView(@NonNull GroupViewHolder holder, int position) {

        ParentMenuItem currentItem = getItems().get(position);
        if (currentItem.getType() == ParentMenuItem.ItemType.PROFILE_ITEM) {
            bindProfileItem(holder);
        } else if (currentItem.getType() == ParentMenuItem.ItemType.MAIN_MENU_ITEM) {
            bindMainMenu(holder);
        } else {
            bindProfileList(holder, diManager.getPreferences().getProfiles());
        }
    }

    @Override
    protected GroupViewHolder createContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types 1, 2 and 3 inflate the profile section, the profile list and the settings
        // layouts; these numbers must stay in line with getCustomViewType.
        if (viewType == 1)
            return new MenuViewHolder(parent, LayoutInflater.from(getContext()).inflate(R.layout.parent_menu_profile_view_item, parent, false));
        else if (viewType == 2) {
            return new ChildListViewHolder(parent, LayoutInflater.from(getContext()).inflate(R.layout.main_menu_profile_list_item, parent, false));
        } else if (viewType == 3) {
            return new SettingsViewHolder(parent, LayoutInflater.from(getContext()).inflate(R.layout.parent_main_menu_item, parent, false));

        }
        return null;
    }

    /**
     * Menu actions. The adapter calls them only from click handlers and only when the listener is
     * non-null.
     */
    public interface ParentMenuListener {

        void onOpenHistory();

        void onOpenAccount();

        void onOpenParentDashboard();

        void onOpenLibrary();

        void onOpenBlockedContent();

        void onOpenRewards();

        void onAddProfile();

        void onProfileSelected(Profile profile);

        void onOpenSettings();

        void onOpenProgress();

        void onOpenFavorites();

        void onOpenDownloads();

        void onOpenNotifications();

        void onOpenReports();

        void onOpenSupport();

        void onOpenAbout();

        void onOpenLogout();

    }
}
