package com.quamevan.player.recommend.sharerec

import com.altevia.player.db.film.FilmDBUtil
import com.altevia.player.db.film.bean.FilmMain
import com.quamevan.player.common.UtilBase

/**
 * The picture, title and description that the share card shows for a film named by its source
 * site and film id, read from the film database. Each is null when the film isn't there.
 */
object MPUtil {

    @JvmStatic
    fun getIdPicUrl(site: String?, id: String?): String? = getFilm(site, id)?.imageurl

    @JvmStatic
    fun getIdTitle(site: String?, id: String?): String? = getFilm(site, id)?.name

    @JvmStatic
    fun getIdDesc(site: String?, id: String?): String? = getFilm(site, id)?.detail

    /**
     * The film's row of that site, else its first row.
     */
    private fun getFilm(site: String?, id: String?): FilmMain? {
        if (id == null) {
            return null
        }
        val films = FilmDBUtil.getFilm(UtilBase.getAppContext(), id)
        return films.firstOrNull { it.source == site } ?: films.firstOrNull()
    }
}
