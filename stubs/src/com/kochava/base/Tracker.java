// Stand-in for Kochava's com.kochava.base.Tracker, which no registry here serves: a plain stand-in
// that sends nothing; sendEvent keeps each event in a list that getSentEvents() reads (for tests).
package com.kochava.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    private static final List<Event> SENT = Collections.synchronizedList(new ArrayList<Event>());

    private Tracker() {
    }

    public static void configure(Configuration configuration) {
    }

    public static void sendEvent(Event event) {
        SENT.add(event);
    }

    /** The events sent so far, oldest first (a copy). */
    public static List<Event> getSentEvents() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    public static void clearSentEvents() {
        SENT.clear();
    }

    public static final class Configuration {
        private String appGuid;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }
    }

    public static final class Event {
        private final int type;
        private final Map<String, String> values = new LinkedHashMap<>();

        public Event(int standardEventType) {
            this.type = standardEventType;
        }

        public Event setName(String name) {
            return put("name", name);
        }

        public Event setUserId(String userId) {
            return put("user_id", userId);
        }

        public Event setContentId(String contentId) {
            return put("content_id", contentId);
        }

        public Event setAdType(String adType) {
            return put("ad_type", adType);
        }

        public Event setAdPlacement(String adPlacement) {
            return put("placement", adPlacement);
        }

        public Event setCurrency(String currency) {
            return put("currency", currency);
        }

        private Event put(String key, String value) {
            values.put(key, value);
            return this;
        }

        /** The standard event type it was made with. */
        public int getType() {
            return type;
        }

        /** The values set on it, by key: name, user_id, content_id, ad_type, placement, currency. */
        public Map<String, String> getValues() {
            return Collections.unmodifiableMap(values);
        }

        @Override
        public String toString() {
            return "Event(" + type + ", " + values + ")";
        }
    }
}
