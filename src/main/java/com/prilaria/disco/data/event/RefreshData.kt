/*
 * An empty class with no fields or members, so every instance carries no data.
 */
package com.prilaria.disco.data.event

class RefreshData {
}
