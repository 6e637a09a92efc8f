/*
 * Runs timer work on the IntentService worker thread. The static enqueue helpers put an action
 * code into an Intent and start the service, and onHandleIntent dispatches on that code. Status
 * refresh and stop call the time tracker API synchronously and copy the returned timer id,
 * remaining and total durations and tracker flag into the shared ClockController singleton. Clear
 * and reset only resume or pause that controller. Both network paths call acquireLock first and
 * return early when the controller is paused. Otherwise they fall back to applyTimerStatus with
 * zeros.
 */
package com.belvilio.kai.timer;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.belvilio.android.framework.NAuth.NAuth;
import com.belvilio.android.framework.http.ErrorCodes;
import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.kai.corella.models.timer.TimerStatus;
import com.belvilio.kai.corella.responses.timer.TimerStatusResponse;

import app.api.TimeTrackerApi;

import app.clock.ClockController;

import app.log.Logger;

import app.prefs.AppPreferences;

public class KaiTimerWorkQueue extends IntentService {

    /**
     * Intent extra key carrying the action code. The four ACTION_ values below are the only codes
     * onHandleIntent handles.
     */
    private static final String KEY_ACTION = "key_action";
	private static final int ACTION_STATUS_REFRESH = 0;
    private static final int ACTION_STOP_CLOCK = 1;
    private static final int ACTION_CLEAR = 2;
    private static final int ACTION_RESET = 3;

    private Logger log = Logger.forClass(KaiTimerWorkQueue.class);

	public KaiTimerWorkQueue() {
		super("KaiTimerWorkQueue");
	}

	// Broadcasts a 403 error to the app's receiver when the request was forbidden
	private String notifyForbidden(SynchronousHttpRequest<?> resp, int statusCode, String s) {
		// Broadcasts only when an error response exists and its code equals PAGE_FORBIDDEN. Any
		// other failure sends nothing.
		ErrorResponse error = resp.getErrorResponse();
		if (error != null && error.errorCode.equals(ErrorCodes.PAGE_FORBIDDEN)) {
			Intent intent = new Intent();
			// setPackage limits delivery to receivers inside this app's own package.
			intent.setPackage(this.getPackageName());
			intent.setAction("com.belvilio.kai.receiver");
			intent.putExtra("error_code", 403);
			sendBroadcast(intent);
		}
		return "";
	}

	/**
	 * Starts the service only while AppPreferences reports no current profile. With a profile set,
	 * this call and the other enqueue helpers do nothing.
	 */
	public static void enqueueReset(Context context) {
		AppPreferences prefs = AppPreferences.getInstance();
		if (prefs.getCurrentProfile() == null) {
			Intent intent = new Intent(context, KaiTimerWorkQueue.class);
			intent.putExtra(KEY_ACTION, ACTION_RESET);
			context.startService(intent);
		}
	}

    public static void enqueueClear(Context context) {
		AppPreferences prefs = AppPreferences.getInstance();
		if (prefs.getCurrentProfile() == null) {
			Intent intent = new Intent(context, KaiTimerWorkQueue.class);
			intent.putExtra(KEY_ACTION, ACTION_CLEAR);
			context.startService(intent);
		}
	}

	/**
	 * Asks the server for the current timer through startClock and copies the result into
	 * ClockController. It is skipped when the controller is paused.
	 */
	private void syncTimerStatus() {
		ClockController clockController = ClockController.getInstance();
        clockController.acquireLock();
        if (clockController.isPaused()) {
			log.info("Timer Already in Paused State");
            clockController.releaseLock();
            return;
        }
		// Without an auth token no request is made, and control drops to the zeroed status at the
		// end.
		if (NAuth.getInstance().isTokenAvailable()) {
			log.info("Timer Token Available");
			try {

				SynchronousHttpRequest<TimerStatusResponse> request = new TimeTrackerApi().startClock();

				request.execute();
				// Needs both the TimerStatus and its TimerInfo. A successful response missing
				// either one skips both branches and ends in the zeroed status below.
				if (request.isSuccessful() && request.getResponse().getResponse() != null && request.getResponse().getResponse().getTimerInfo() != null) {
					TimerStatus ts = request.getResponse().getResponse();
                    clockController.setClockId(ts.getTimerInfo().getId());
                    // Null durations become 0. For example, a null remaining with total 3600
                    // applies remainder 0 and total 3600.
                    long remainder = ts.getTimerInfo().getRemainingDuration() == null ? 0 : ts.getTimerInfo().getRemainingDuration();
                    long total = ts.getTimerInfo().getTotalDuration() == null ? 0 : ts.getTimerInfo().getTotalDuration();

					clockController.applyTimerStatus(ts.isSuccess(), ts.getTimerInfo().getId(), remainder, total,
							ts.getTimerInfo().getTrackerOn());

					return;
				} else if (!request.isSuccessful()) {
					ClockController.getInstance().setTrackerOn(false);
                    clockController.releaseLock();
					notifyForbidden(request, 0, "");
					return;
				}
			} catch (Exception e) {
				// Exceptions from the request or its parsing are printed, then fall through to the
				// zeroed status.
				e.printStackTrace();
			}
		}
		// Reached with no token, with a successful response lacking timer info, or after an
		// exception. It applies failure, id 0, zero durations and tracker off.
		clockController.applyTimerStatus(false, 0L, 0L, 0L, false);
	}

	public static void enqueueStatusRefresh(Context context) {
		AppPreferences prefs = AppPreferences.getInstance();
		if (prefs.getCurrentProfile() == null) {
			Intent intent = new Intent(context, KaiTimerWorkQueue.class);
			intent.putExtra(KEY_ACTION, ACTION_STATUS_REFRESH);
			context.startService(intent);
		}
	}

	/**
	 * Follows the same steps as syncTimerStatus but calls stopClock with the stored clock id. On
	 * failure it sends no broadcast.
	 */
	private void stopClock() {
		ClockController clockController = ClockController.getInstance();
		clockController.acquireLock();
		if (clockController.isPaused()) {
			clockController.releaseLock();
			return;
		}
		Long timerId = ClockController.getInstance().getClockId();
		StringBuilder sb = new StringBuilder();
		sb.append("stopClock attempting to call service with timer id ");
		sb.append(timerId);
		// A null or non-positive id, or a missing token, skips the request and leads to the zeroed
		// status at the end.
		if (timerId != null && timerId > 0 && NAuth.getInstance().isTokenAvailable()) {
			try {

				SynchronousHttpRequest<TimerStatusResponse> request = new TimeTrackerApi().stopClock(timerId);

				request.execute();
				if (request.isSuccessful() && request.getResponse().getResponse() != null && request.getResponse().getResponse().getTimerInfo() != null) {
					TimerStatus ts = request.getResponse().getResponse();
                    clockController.setClockId(ts.getTimerInfo().getId());
                    long remainder = ts.getTimerInfo().getRemainingDuration() == null ? 0 : ts.getTimerInfo().getRemainingDuration();
                    long total = ts.getTimerInfo().getTotalDuration() == null ? 0 : ts.getTimerInfo().getTotalDuration();
                    
                    clockController.applyTimerStatus(ts.isSuccess(), ts.getTimerInfo().getId(), remainder, total,
							ts.getTimerInfo().getTrackerOn());
					return;
				} else if (!request.isSuccessful()) {
                    ClockController.getInstance().setTrackerOn(false);
                    clockController.releaseLock();
                    return;
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        
        clockController.applyTimerStatus(false, 0L, 0L, 0L, false);
	}

	public static void enqueueStopClock(Context context) {
		AppPreferences prefs = AppPreferences.getInstance();
		if (prefs.getCurrentProfile() == null) {
			Intent intent = new Intent(context, KaiTimerWorkQueue.class);
			intent.putExtra(KEY_ACTION, ACTION_STOP_CLOCK);
			context.startService(intent);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The default -1 matches no case, so an intent without the extra does nothing.
		int action = intent.getIntExtra(KEY_ACTION, -1);
		switch(action) {
			case ACTION_STATUS_REFRESH: {
				syncTimerStatus();
				break;
			}
			case ACTION_STOP_CLOCK: {
				stopClock();
				break;
			}
            // Clear and reset make no network call. Clear resumes the clock controller and reset
            // pauses it.
            case ACTION_CLEAR: {
                ClockController.getInstance().resumeClock();
                break;
            }
		case ACTION_RESET: {
			ClockController.getInstance().pauseClock();
			break;
		}
		}
	}
}
