package com.landenor.pepegallery

object PepeGalleryUrl {
    private const val useTest = false

    val baseUrl: String
        get() {
            return "http://gallery-server.example/pepe_gallery/"
        }

    val pepeImageBaseUrl: String
        get() {
            return baseUrl + "pepe_images/"
        }
}
