/*
 * Empty Hilt module in the activity component; it binds nothing.
 */
package com.calravel.pma.feature.registration.assembly;

import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;

@Module
@InstallIn(ActivityComponent.class)
final class RegistrationActivityModule {
}
