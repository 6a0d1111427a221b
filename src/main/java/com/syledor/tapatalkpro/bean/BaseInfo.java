package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * The base of the serialized info beans; it holds no state, so a subclass's stream holds only its own values.
 */
public class BaseInfo implements Serializable {
}
