package com.calravel.refactoring.persistence.mem;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values kept in memory for the life of the process.
 */
public final class MemoryStorage {

    private MemoryStorage() {
    }

    /**
     * ConcurrentHashMap, so any thread may read or write. Null ids or dates throw, and every entry
     * is lost when the process ends.
     */
    public static final class Daos {

        private Daos() {
        }

        /** When the user last viewed each program's items, by program id. */
        public static final Map<Integer, Date> programViewDate = new ConcurrentHashMap<>();
    }
}
