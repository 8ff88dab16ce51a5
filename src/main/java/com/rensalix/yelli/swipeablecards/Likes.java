package com.rensalix.yelli.swipeablecards;

public class Likes {

    /**
     * The judgment of the matching state.
     */
    public static enum Like {
        /**
         * None is 0, so an unset int field maps to None.
         */
        None(0),Liked(1),Disliked(2);
       
        public final int value;
 
        private Like(int value) {
            this.value = value;
        }
 
        /**
         * Returns the enum corresponding to the given value.
         * 
         * @param value The value of the target enum.
         * @return The enum matching the given value, or null if there is none.
         */
        public static Like fromValue(int value) {
            // This scans all three constants; any other value falls through to null, so callers
            // must check for it.
            for (Like like : Like.values()) {
                if (like.value == value) {
                    return like;
                }
            }
            return null;
        }
    }
}
