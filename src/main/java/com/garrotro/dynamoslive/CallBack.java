/*
 * Implemented by screens that start an HTTPAsyncTask, so the task can hand its reply and progress
 * changes back to them.
 */
package com.garrotro.dynamoslive;

/**
 * Receives what an HTTPAsyncTask reports: the reply (or "Cancelled" / "Error-MostlyWithNetwork")
 * with the page number it was asked for, and the progress bar updates.
 */
public interface CallBack {
    void callBack(String result, String pageNum);

    void setProgressBarVisibility(int visibility);

    void setProgressBarProgress(int progress);
}
