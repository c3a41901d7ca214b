/*
 * Pairs a page name with the photos it shows.
 */
package ru.albetro.data

import ru.albetro.data.photo.ZoonPhoto

data class FullPhotoPage(val name: String, val photos: ArrayList<ZoonPhoto>)
