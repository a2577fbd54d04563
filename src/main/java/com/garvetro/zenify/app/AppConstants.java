/*
 * A final class with no members, so it holds no values or behaviour.
 */
package com.garvetro.zenify.app;

public final class AppConstants {
}
