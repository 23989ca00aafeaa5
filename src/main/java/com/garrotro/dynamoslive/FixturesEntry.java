/*
 * Immutable holder for one fixture, passed between FixturesDbHandler, which saves and rebuilds it,
 * and FixturesListEntryAdapter, which displays it. The constructor takes sixteen values in a fixed
 * order, and getRows must follow that order when it rebuilds entries. The getters return the
 * values unchanged.
 */
package com.garrotro.dynamoslive;

/**
 * One fixture as the fixtures feed sends it. Every field but isActive is kept as the server's
 * string, HTML included.
 */
public class FixturesEntry {
    private final String homeTeamName;
    /**
     * The adapter splits this on "-" and reads parts 1 and 2 as month and day, so it needs at
     * least two dashes.
     */
    private final String matchDate;
    private final String homeTeamId;
    private final String matchTime;
    private final String awayTeamName;
    /**
     * The key FixturesDbHandler uses to update or insert this fixture's row.
     */
    private final String fixtureId;
    private final String awayTeamId;
    private final String scoreLine;
    private final String venue;
    private final String matchDay;
    /**
     * Kept as text. The adapter counts the match as live only when this equals "true", ignoring
     * case.
     */
    private final String isLive;
    private final String formCharacter;
    private final String matchCenterLink;
    private final String bookTicketsLink;
    /**
     * Stored as 1 or 0. getRows returns only the entries saved with true.
     */
    private final boolean isActive;
    private final String liveText;

    /**
     * fixtureId comes sixth, between awayTeamName and awayTeamId. It is easy to misplace among the
     * other String parameters.
     */
    public FixturesEntry(String _homeTeamName, String _matchDate, String _homeTeamId, String _matchTime,
                         String _awayTeamName, String _fixtureId, String _awayTeamId, String _scoreLine,
                         String _venue, String _matchDay, String _isLive, String _formCharacter,
                         String _matchCenterLink, String _bookTicketsLink, boolean _isActive, String _liveText) {
        homeTeamName = _homeTeamName;
        matchDate = _matchDate;
        homeTeamId = _homeTeamId;
        matchTime = _matchTime;
        awayTeamName = _awayTeamName;
        fixtureId = _fixtureId;
        awayTeamId = _awayTeamId;
        scoreLine = _scoreLine;
        venue = _venue;
        matchDay = _matchDay;
        isLive = _isLive;
        formCharacter = _formCharacter;
        matchCenterLink = _matchCenterLink;
        bookTicketsLink = _bookTicketsLink;
        isActive = _isActive;
        liveText = _liveText;
    }

    //---------------------------------------------------------------------------------------------------------
    // Getters
    //---------------------------------------------------------------------------------------------------------
    public String getHomeTeamName() {
        return homeTeamName;
    }

    public String getMatchDate() {
        return matchDate;
    }

    public String getHomeTeamId() {
        return homeTeamId;
    }

    public String getMatchTime() {
        return matchTime;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public String getFixtureId() {
        return fixtureId;
    }

    public String getAwayTeamId() {
        return awayTeamId;
    }

    public String getScoreLine() {
        return scoreLine;
    }

    public String getVenue() {
        return venue;
    }

    public String getMatchDay() {
        return matchDay;
    }

    /**
     * Returns the raw text, not a boolean; callers compare it themselves.
     */
    public String getIslive() {
        return isLive;
    }

    public String getFormCharacter() {
        return formCharacter;
    }

    public String getMatchCenterLink() {
        return matchCenterLink;
    }

    public String getBookTicketsLink() {
        return bookTicketsLink;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getLiveText() {
        return liveText;
    }
}
