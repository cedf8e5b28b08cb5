package com.landenor.pepegallery

object PepeGalleryUrl {
    private const val useTest = false

    val baseUrl: String
        get() {
            // The system property points the app at another server, such as the stub server.
            return System.getProperty("pepegallery.baseUrl", "http://gallery-server.example/pepe_gallery/")
        }

    val pepeImageBaseUrl: String
        get() {
            return baseUrl + "pepe_images/"
        }
}
