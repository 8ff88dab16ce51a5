/*
 * Base type for the adapters of the card stack; it adds nothing to BaseAdapter.
 */
package com.rensalix.yelli.swipeablecards;

import android.widget.BaseAdapter;

abstract public class BaseCardStackAdapter extends BaseAdapter {
}
