/*
 * Parses a discovery reply made of key=value lines, either into a Result holding success, reason,
 * host and a list of ports, or into a plain map of every pair. Lines without exactly one '=' are
 * skipped, and parseResponse drops unknown keys while parseResponseToMap keeps them.
 */
package mobi.normerio.lib.net;

import java.util.HashMap;
import java.util.LinkedList;

public class DiscoveryResponseParser {
    public Result parseResponse(String response) {
        Result r = new Result();
        String[] lines = response.split("\n");
        for (String line : lines) {
            String[] arr = line.split("=");
            // A value containing '=' splits into three or more parts, and "port=" splits into one
            // part because split drops trailing empty strings, so both kinds of line are skipped.
            if (arr.length != 2) {
                continue;
            }
            String key = arr[0];
            String value = arr[1];
            // A repeated success, reason or host key overwrites the earlier value, while every
            // port line adds another port.
            if (key.equals("success")) r.setSuccess(value);
            else if (key.equals("reason")) r.setReason(value);
            else if (key.equals("host")) r.setHost(value);
            else if (key.equals("port")) r.addPort(value);
        }
        return r;
    }
    
    public static HashMap<String,String> parseResponseToMap(String response) {
        HashMap<String,String> map = new HashMap<String,String>(4);
        String[] lines = response.split("\n");
        for (String line : lines) {
            String[] arr = line.split("=");
            if (arr.length != 2) {
                continue;
            }
            String key = arr[0];
            String value = arr[1];
            map.put(key, value);
        }
        return map;
    }


    /**
     * Result is an inner class, so outside code can only create one through an instance of the
     * parser.
     */
    public class Result {
        private boolean success_;
        private String reason_;
        private String host_;
        private LinkedList<Integer> ports_ = new LinkedList<Integer>();

        public boolean isSuccess() {
            return success_;
        }

        public void setSuccess(String success) {
            // Only "true", in any letter case, gives true; any other text gives false.
            success_ = Boolean.valueOf(success);
        }

        public String getReason() {
            return reason_;
        }

        public void setReason(String reason) {
            reason_ = reason;
        }

        public String getHost() {
            return host_;
        }

        public void setHost(String host) {
            host_ = host;
        }

        public LinkedList<Integer> getPorts() {
            return ports_;
        }

        public void addPort(String port) {
            try {
                int parsed = Integer.parseInt(port);
                // addFirst puts the newest port at the head, so "port=1" followed by "port=2"
                // yields [2, 1].
                ports_.addFirst(parsed);
            }
            catch (NumberFormatException nfe) {
                // invalid port values are ignored
            }

        }
    }
}
