// Stand-in for the utils library's SupportEmailForm (not served here): shows the SUBJECT and
// MESSAGE extras with a field for the user's text and sends them as an e-mail (ACTION_SENDTO
// mailto:). Views carry tags for finding them: "SUBJECT", "MESSAGE", "TEXT", "SEND".
package com.varshavikshith.utilsfunctions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SupportEmailForm extends Activity {
    private static final String SUPPORT_ADDRESS = "support@example.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Support");
        String subject = getIntent().getStringExtra("SUBJECT");
        String message = getIntent().getStringExtra("MESSAGE");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView subjectView = new TextView(this);
        subjectView.setText(subject);
        subjectView.setTag("SUBJECT");
        layout.addView(subjectView);
        TextView messageView = new TextView(this);
        messageView.setText(message);
        messageView.setTag("MESSAGE");
        layout.addView(messageView);
        EditText text = new EditText(this);
        text.setHint("Describe your problem");
        text.setTag("TEXT");
        layout.addView(text);
        Button send = new Button(this);
        send.setText("Send");
        send.setTag("SEND");
        send.setOnClickListener(v -> send(subject, text.getText() + "\n\n" + message));
        layout.addView(send);
        setContentView(layout);
    }

    private void send(String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_ADDRESS))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body);
        try {
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No e-mail app found", Toast.LENGTH_SHORT).show();
        }
    }
}
