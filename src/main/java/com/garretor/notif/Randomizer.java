/*
 * Declares an empty public class with no fields or methods.
 */
package com.garretor.notif;

public class Randomizer {
}
