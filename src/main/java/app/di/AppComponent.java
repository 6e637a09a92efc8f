/*
 * Declares the singleton-scoped Dagger component built from AppModule, with no exposed bindings.
 */
package app.di;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class})
public interface AppComponent {
}
