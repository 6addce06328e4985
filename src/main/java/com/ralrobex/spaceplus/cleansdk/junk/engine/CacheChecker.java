/*
 * Declares no fields or methods; it contributes only its type.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine;

public class CacheChecker {
}
