/*
 * Holds only an empty Hilt entry point installed in the singleton component, and has no state or
 * behaviour.
 */
package com.calravel.pma.feature.main.view;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

public class NestedStationPickerController {

    @EntryPoint
    @InstallIn(SingletonComponent.class)
    interface InjectionEntryPoint {
    }
}
