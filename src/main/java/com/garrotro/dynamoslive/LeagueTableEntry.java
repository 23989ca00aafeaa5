/*
 * Immutable value object for one league-table row; the fragment builds it from server JSON and
 * from the local store, and the adapter reads it through the getters.
 */
package com.garrotro.dynamoslive;

public class LeagueTableEntry {
    // {"lost": "1", "played": "22", "goal_difference": "8","team_id": "UNI", "won": "20", "drawn": "1", "team_name": "United", "points": "61" },
    private final String lost;
    private final String played;
    private final String goalDifference;
    private final String teamId;
    private final String won;
    private final String drawn;
    private final String teamName;
    private final String points;
    /**
     * The only int fields, read with getInt. The adapter shows displayPosition rather than
     * position.
     */
    private final int position;
    private final int displayPosition;

    /**
     * Assigns each argument to its field as given, with no checks, so null strings are kept as
     * they are.
     */
    public LeagueTableEntry(String _lost, String _played, String _goalDifference,
                            String _teamId, String _won, String _drawn, String _teamName, String _points, int _position, int _displayPosition) {
        lost = _lost;
        played = _played;
        goalDifference = _goalDifference;
        teamId = _teamId;
        won = _won;
        drawn = _drawn;
        teamName = _teamName;
        points = _points;
        position = _position;
        displayPosition = _displayPosition;
    }

    //---------------------------------------------------------------------------------------------------------
    // Getters
    //---------------------------------------------------------------------------------------------------------
    public String getLost() {
        return lost;
    }

    public String getPlayed() {
        return played;
    }

    public String getGoalDifference() {
        return goalDifference;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getWon() {
        return won;
    }

    public String getDrawn() {
        return drawn;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getPoints() {
        return points;
    }

    public int getPosition() {
        return position;
    }

    public int getDisplayPosition() {
        return displayPosition;
    }
}
