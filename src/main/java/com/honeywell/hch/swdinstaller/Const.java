package com.honeywell.hch.swdinstaller;

/**
 * Class for holding constants.
 */
public class Const {
}
