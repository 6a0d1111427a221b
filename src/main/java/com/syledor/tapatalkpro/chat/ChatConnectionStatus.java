/*
 * Names two chat connection stages, GET_TOKEN and AUTH, giving them the integer codes 0 and 1.
 */
package com.syledor.tapatalkpro.chat;

public enum ChatConnectionStatus {
    // Values...
    GET_TOKEN(0),AUTH(1);

    private int value;

    ChatConnectionStatus(int value){
        this.value = value;
    }

    public String toString(final ChatConnectionStatus error)
    {
        return null;
    }

}
