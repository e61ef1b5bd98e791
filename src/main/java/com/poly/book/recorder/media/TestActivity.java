/*
 * Test screen with one button. Each tap creates a RecordTest on a new thread and calls startTest
 * on it.
 */
package com.poly.book.recorder.media;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.poly.book.R;

public class TestActivity extends AppCompatActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test);
    Button bt1 = findViewById(R.id.bt1);
    bt1.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v){
        startTestRecording();
      }
    });
  }

  private void startTestRecording(){
    // A new thread is created on every tap, so several tests can run at once. Any exception is
    // only printed and never reaches the screen.
    new Thread(new Runnable(){
      @Override
      public void run(){
        try{
          RecordTest recordTest = new RecordTest();
          recordTest.startTest();
        }catch(Exception e){
          e.printStackTrace();
        }
      }
    }).start();
  }
}
