/*
 * Pairs a ChatMessageAdapter with an index as a ChatMessageDialog.MessageActionsTarget; it defines
 * no methods of its own.
 */
package com.syledor.tapatalkpro.chat;

class ThreadListenerWrapper implements ChatMessageDialog.MessageActionsTarget {
    final ChatMessageAdapter parent;
    final int index;

    ThreadListenerWrapper(ChatMessageAdapter p, int i) {
        parent = p;
        index = i;
    }
}
