package mobi.normerio.lib.wire.control;

import java.util.List;

/**
 * secure picks https for entry addresses given without a scheme. The list is stored as passed.
 */
public final class EntryList extends TiklMessage {
    
    public final List<ListEntry> entries;
    
    public final boolean secure;

    public EntryList(final List<ListEntry> entries, final boolean secure) {
        this.entries = entries;
        this.secure = secure;
    }

    /**
     * Three strings, each fixed at construction.
     */
    public static final class ListEntry {

        public final String name;
        public final String address;
        public final String path;

        public ListEntry(final String name, final String address, final String path) {
            this.name = name;
            this.address = address;
            this.path = path;
        }
    }
}
