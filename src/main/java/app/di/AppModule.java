/*
 * Dagger module listed by AppComponent. It provides no bindings.
 */
package app.di;

import dagger.Module;

@Module
public class AppModule {
}
