/*
 * Serializes automatic playback of chat media. A path marked by markRead lets one later
 * requestPlay for it either start at once or, while another item is busy, wait in a first-in
 * first-out queue. Finishing players call onPlaybackDone, which clears busy and starts the next
 * queued item. The enum's single instance holds the shared marks, queue and busy flag.
 */
package mobi.normerio.lib.im;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public enum AutoPlayQueue {
    INSTANCE;
    HashMap<String, String> readMessages = new HashMap<String, String>();
    ConcurrentLinkedQueue<ChatMediaPlayer> autoPlayQueue = new ConcurrentLinkedQueue<ChatMediaPlayer>();
    private boolean busy = false;

    synchronized public void markRead(String mediaPath) {
        readMessages.put(mediaPath, "");
    }

    /**
     * When the queue is empty, remove() throws, the catch swallows the exception and busy stays
     * false, so the next requestPlay starts playing at once.
     */
    public synchronized void onPlaybackDone(ChatMediaPlayer chatMediaPlayer) {
        try {
            new StringBuilder("Done with autoplay ").append(chatMediaPlayer.mediaPath);
            if (chatMediaPlayer != null) {
                busy = false;
                ChatMediaPlayer nextinQ = autoPlayQueue.remove();
                if (nextinQ != null) {
                    busy = true;
                    nextinQ.startPlaying();
                }
            }
        } catch (Exception e) {
            // Exception Ok, just to avoid empty q syncing issues. Will usually happen
            new StringBuilder("Exception..should be ok ").append(e);
        }
    }

    public synchronized void clear() {
        readMessages.clear();
        autoPlayQueue.clear();
    }

    /**
     * Only a path previously passed to markRead is played. Its mark is removed here, so a second
     * request for the same path does nothing until the path is marked again.
     */
    public void requestPlay(ChatMediaPlayer chatMediaPlayer) {
        String onDiskPath = chatMediaPlayer.mediaPath;
        if (readMessages.get(onDiskPath) != null) {
            readMessages.remove(chatMediaPlayer.mediaPath);
            if (busy) {
                autoPlayQueue.add(chatMediaPlayer);
                new StringBuilder("Autoplay que len ").append(autoPlayQueue.size());
            } else {
                chatMediaPlayer.startPlaying();
                busy = true;
            }
        }
    }
}
