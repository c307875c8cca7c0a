/*
 * Stand-in for the list item animator of a RecyclerView animators library (no registry serves
 * it): the support library's default animator, which fades rows in, out and across changes.
 */
package com.recycler.widget.item.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class ListItemAnimator extends DefaultItemAnimator {
}
