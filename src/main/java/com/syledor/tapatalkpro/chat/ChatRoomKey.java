/*
 * Plain holder for a label and a URL with a start and end index, set once in the constructor and
 * read within the package.
 */
package com.syledor.tapatalkpro.chat;

public class ChatRoomKey {
    String label;
    int startIndex;
    int endIndex;
    String url;

    public ChatRoomKey(String label, String url, int startIndex, int endIndex) {
        this.label = label;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.url = url;
    }
}
