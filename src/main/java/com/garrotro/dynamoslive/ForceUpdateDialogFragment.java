/*
 * Builds a dialog that shows a message from the fragment arguments, with one "Update" button that
 * opens an update link in an external viewer. A missing link, or one equal to "NA" in any letter
 * case, falls back to a fixed address.
 */
package com.garrotro.dynamoslive;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

public class ForceUpdateDialogFragment extends AppCompatDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must be set and should carry "message"; getArguments() returning null
        // makes this line throw.
        String message = getArguments().getString("message");
        final String updateLink;
        if(getArguments().getString("link") != null && !getArguments().getString("link").equalsIgnoreCase("NA"))
            updateLink = getArguments().getString("link");
        else
            updateLink = "http://app.footballclub.example/";

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Chain together various setter methods to set the dialog characteristics
        builder.setMessage(message)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(updateLink));
                        startActivity(i);
                    }
                });

        return builder.create();

    }

}
