/*
 * An empty Hilt module in the singleton component that provides no bindings.
 */
package com.calravel.pma.feature.messaging.assembly;

import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

@Module
@InstallIn(SingletonComponent.class)
final class FeatureModule {
}
