/*
 * Stand-in for uCrop, which no registry here serves: its screen crops the image to the centred
 * square, with no crop frame to move.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the centred square of the source; "Crop" writes it as a JPEG to the destination and
 * returns RESULT_OK with the output uri. Back returns RESULT_CANCELED.
 */
public class UCropActivity extends Activity {

    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try (InputStream in = getContentResolver().openInputStream(
                (Uri) getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
            Bitmap source = BitmapFactory.decodeStream(in);
            int side = Math.min(source.getWidth(), source.getHeight());
            cropped = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        } catch (Exception e) {
            // A source that fails to load only finishes, so the caller gets RESULT_CANCELED,
            // unlike uCrop, which returns UCrop.RESULT_ERROR with the error.
            e.printStackTrace();
            finish();
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);

        TextView btnCrop = new TextView(this);
        btnCrop.setText("Crop");
        btnCrop.setTextColor(Color.WHITE);
        btnCrop.setGravity(Gravity.CENTER);
        btnCrop.setPadding(0, 32, 0, 32);
        btnCrop.setBackgroundColor(getIntent().getIntExtra(UCrop.EXTRA_TOOLBAR_COLOR, Color.DKGRAY));
        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(btnCrop);

        ImageView preview = new ImageView(this);
        preview.setImageBitmap(cropped);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(layout);
    }

    private void save() {
        Uri destination = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (OutputStream out = getContentResolver().openOutputStream(destination)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Only the output uri goes back, unlike uCrop, which also puts the crop's aspect ratio,
        // size and offsets in the result.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        finish();
    }
}
