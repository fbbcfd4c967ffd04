package com.quamevan.player.search

/**
 * Whether a search word may be searched. The state is a blocked flag: STATE_NORMAL (false) for a
 * word that may be, true for one that contains an illegal word or the word of a film taken off the
 * shelf. The search screens hand it on as the result page's isIllegal flag and keep only normal
 * words in the history.
 */
class SearchResultState {
    companion object {
        const val STATE_NORMAL = false

        /**
         * Listed words match as substrings: with "ab" listed, "xaby" is blocked. Empty listed words
         * are ignored, and an empty search word is normal.
         */
        fun getSearchResultStat(illegalWords: List<String?>?, lowerShelfWords: List<String?>?, searchWord: String?): Boolean {
            if (searchWord.isNullOrEmpty()) {
                return STATE_NORMAL
            }
            val blocked = contains(illegalWords, searchWord) || contains(lowerShelfWords, searchWord)
            return if (blocked) !STATE_NORMAL else STATE_NORMAL
        }

        private fun contains(words: List<String?>?, searchWord: String): Boolean {
            return words?.any { !it.isNullOrEmpty() && searchWord.contains(it) } ?: false
        }
    }
}
