package mobi.normerio.lib.wire.control;

import java.util.List;

/**
 * complete says whether entries holds the whole list. The list is stored as passed.
 */
public final class EntryList extends TiklMessage {
    
    public final List<ListEntry> entries;
    
    public final boolean complete;

    public EntryList(final List<ListEntry> entries, final boolean complete) {
        this.entries = entries;
        this.complete = complete;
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
