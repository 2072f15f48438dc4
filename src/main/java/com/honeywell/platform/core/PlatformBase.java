package com.honeywell.platform.core;

/**
 * Abstract base with no members, so subclasses inherit no state or behaviour from it.
 */
public abstract class PlatformBase {

}
