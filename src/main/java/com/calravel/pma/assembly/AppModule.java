/*
 * Empty Hilt module in the singleton component; it contributes no bindings.
 */
package com.calravel.pma.assembly;

import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

@Module
@InstallIn(SingletonComponent.class)
public final class AppModule {
}
