/*
 * Lists the sort choices for the gallery list; the server receives each choice's ordinal, so
 * reordering the entries changes what is requested.
 */
package com.landenor.pepegallery

enum class SortOrder {
    Latest,
    LikeOrder,
    DownloadOrder,
    CommentOrder,
}
