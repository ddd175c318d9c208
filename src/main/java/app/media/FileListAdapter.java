/*
 * Builds one list row per File for a folder browser: audio files get an audio icon and other
 * entries a folder icon, each with its name in dark gray. Tapping an audio row hands the file to
 * Main with its full path and duration and closes the browser; tapping any other row opens a new
 * FileBrowserActivity for that entry. Full paths are basePath, the platform separator and the
 * entry name, so basePath must be the directory that holds the listed files.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cantata.cliffhanger.quirk.R;

import app.voice.ui.Main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The list given to the constructor is the one passed to ArrayAdapter, so a row position indexes
 * both.
 */
public final class FileListAdapter extends ArrayAdapter<File> {
    private ArrayList<File> files;
    private String basePath;
    private Context context;

    public FileListAdapter(FileBrowserActivity context, ArrayList<File> files, String basePath) {
        super(context, R.layout.row_files, files);
        this.context = context;
        this.files = files;
        this.basePath = basePath;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        View rowView;
        ImageView rowImage;
        // A fresh row is inflated on every call and the recycled view parameter is not used, so no
        // icon or listener carries over from another position.
        rowView = ((LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.row_files, null);

        rowImage = rowView.findViewById(R.id.rowImage);

        if (rowView != null) {
            if (FileUtils.isAudioFile(files.get(position))) {
                rowImage.setImageDrawable(this.context.getResources()
                        .getDrawable(R.drawable.audio));
            } else {
                rowImage.setImageDrawable(this.context.getResources()
                        .getDrawable(R.drawable.foldericon));
            }

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Any entry that FileUtils.isAudioFile rejects is treated as a directory and
                    // opened in another browser.
                    if (FileUtils.isAudioFile(files.get(position))) {
                        Intent processingIntent = new Intent(context,
                                Main.class);
                        // If Main is already in the task, the activities above it are cleared
                        // instead of a second Main being stacked on top.
                        processingIntent
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        processingIntent.putExtra("songLoaded", true);
                        processingIntent.putExtra("path", basePath
                                + File.separator
                                + files.get(position).getName());
                        Uri myUri = Uri.fromFile(new File(basePath
                                + File.separator
                                + files.get(position).getName()));
                        String uriString = myUri.getPath();
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(uriString);
                        // The duration extra is the retriever's metadata string in milliseconds,
                        // and can be null if the file reports no duration.
                        String duration = retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        try {
                            retriever.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        processingIntent.putExtra("duration", duration);

                        // The cast to Activity below holds because the constructor only accepts a
                        // FileBrowserActivity; finishing it removes the browser once a song is
                        // chosen.
                        context.startActivity(processingIntent);
                        ((Activity) context).finish();
                    } else {
                        Intent fileIntent = new Intent(context,
                                FileBrowserActivity.class);
                        // For example, basePath "/music" and entry "albums" give the path
                        // "/music/albums" for the next browser.
                        fileIntent.putExtra("path", basePath
                                + File.separator
                                + files.get(position).getName());
                        context.startActivity(fileIntent);
                    }
                }
            });

            TextView rowTitle = rowView
                    .findViewById(R.id.fileTitle);

            rowTitle.setText(files.get(position).getName());

            rowTitle.setTextColor(Color.DKGRAY);
        }
        return rowView;
    }
}
