/*
 * Stand-in for an obfuscated Glide internal type that a decompiled Glide file of this project
 * names (no registry serves it under this name): the plainest type that lets that file compile,
 * handing real work on to the Glide or support library class that does it.
 */
package com.bumptech.glide;

/** Priority. */
public enum g_2 {
}
