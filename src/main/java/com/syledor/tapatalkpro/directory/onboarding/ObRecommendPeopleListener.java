/*
 * Carries the recommend-people activity; PeopleRecommendAdapter casts its selection listener to
 * this type to reach it.
 */
package com.syledor.tapatalkpro.directory.onboarding;

class ObRecommendPeopleListener implements PeopleRecommendAdapter.PeopleSelectionListener {
    final ObRecommendPeopleActivity activity;

    ObRecommendPeopleListener(ObRecommendPeopleActivity activity) {
        this.activity = activity;
    }
}
