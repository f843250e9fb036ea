package com.pelrofen.util;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records and plays a page's voice (AMR). Each stretch of recording goes to a segment file that
 * is appended to the voice file when it ends, so pausing, resuming and recording on from a
 * duration all extend the same file. The listener hears the time while recording or playing and
 * the end of playback.
 */
public class PlayerController
{
    /** Told the current time while recording or playing, and when playback has ended. */
    public interface PlayerListener
    {
        void onTimeChanged(int millis);

        void onPlayCompleted();
    }

    /** An AMR file starts with this header; appended segments leave theirs out. */
    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
    private static final long TICK = 200L;

    private PlayerListener listener;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private String voicePath;
    private File segment;
    private int recordedDuration;
    private long segmentStart;
    private boolean recordPaused;
    private boolean playPaused;
    private final Handler handler = new Handler();
    private final Runnable ticker = new Runnable()
    {
        @Override
        public void run()
        {
            if (listener != null)
            {
                listener.onTimeChanged(isRecording() ? currentRecordTime() : player.getCurrentPosition());
            }
            handler.postDelayed(this, TICK);
        }
    };

    public void setListener(PlayerListener listener)
    {
        this.listener = listener;
    }

    public boolean startRecord(String path)
    {
        return startRecord(path, 0);
    }

    /** Records on at the end of the file at path, whose length is fromDuration. */
    public boolean startRecord(String path, int fromDuration)
    {
        voicePath = path;
        recordedDuration = fromDuration;
        return startSegment();
    }

    public void pauseRecord()
    {
        if (isRecording())
        {
            stopSegment();
            recordPaused = true;
        }
    }

    public void resumeRecord()
    {
        if (recordPaused && startSegment())
        {
            recordPaused = false;
        }
    }

    /** Ends the recording and returns the voice's whole length in milliseconds. */
    public int stopRecord()
    {
        if (isRecording())
        {
            stopSegment();
        }
        recordPaused = false;
        return recordedDuration;
    }

    public boolean isRecording()
    {
        return recorder != null;
    }

    public boolean isRecordPaused()
    {
        return recordPaused;
    }

    public void startPlay(String path)
    {
        player = new MediaPlayer();
        try
        {
            player.setDataSource(path);
            player.prepare();
        }
        catch (IOException e)
        {
            CommonUtil.logError("PlayerController", "play failed: " + e.getMessage());
            player.release();
            player = null;
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                stopPlay();
                if (listener != null)
                {
                    listener.onPlayCompleted();
                }
            }
        });
        player.start();
        handler.post(ticker);
    }

    public void pausePlay()
    {
        if (isPlaying())
        {
            player.pause();
            playPaused = true;
            handler.removeCallbacks(ticker);
        }
    }

    public void resumePlay()
    {
        if (playPaused)
        {
            player.start();
            playPaused = false;
            handler.post(ticker);
        }
    }

    /** Ends the playback and returns the position it had reached in milliseconds. */
    public int stopPlay()
    {
        int position = 0;
        if (player != null)
        {
            position = player.getCurrentPosition();
            player.release();
            player = null;
        }
        playPaused = false;
        handler.removeCallbacks(ticker);
        return position;
    }

    public boolean isPlaying()
    {
        return player != null && !playPaused;
    }

    public boolean isPlayPaused()
    {
        return playPaused;
    }

    /** The length of the voice file in milliseconds, 0 when it can't be read. */
    public int getDuration(String path)
    {
        MediaPlayer probe = new MediaPlayer();
        try
        {
            probe.setDataSource(path);
            probe.prepare();
            return probe.getDuration();
        }
        catch (Exception e)
        {
            CommonUtil.logError("PlayerController", "no duration: " + e.getMessage());
            return 0;
        }
        finally
        {
            probe.release();
        }
    }

    private int currentRecordTime()
    {
        return recordedDuration + (int) (SystemClock.uptimeMillis() - segmentStart);
    }

    private boolean startSegment()
    {
        segment = new File(voicePath + ".part");
        segment.getParentFile().mkdirs();
        recorder = new MediaRecorder();
        try
        {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(segment.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        }
        catch (Exception e)
        {
            CommonUtil.logError("PlayerController", "record failed: " + e.getMessage());
            recorder.release();
            recorder = null;
            return false;
        }
        segmentStart = SystemClock.uptimeMillis();
        handler.post(ticker);
        return true;
    }

    private void stopSegment()
    {
        handler.removeCallbacks(ticker);
        recordedDuration = currentRecordTime();
        if (listener != null)
        {
            listener.onTimeChanged(recordedDuration);
        }
        try
        {
            recorder.stop();
        }
        catch (RuntimeException e)
        {
            // A stop right after the start has no audio to keep.
            CommonUtil.logWarn("PlayerController", "empty segment");
        }
        recorder.release();
        recorder = null;
        appendSegment();
    }

    /** Appends the segment to the voice file, without its header when the file has one already. */
    private void appendSegment()
    {
        File voice = new File(voicePath);
        if (!segment.exists())
        {
            return;
        }
        boolean append = voice.length() > 0;
        try (InputStream in = new FileInputStream(segment);
             OutputStream out = new FileOutputStream(voice, append))
        {
            if (append)
            {
                in.skip(AMR_HEADER.length);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, n);
            }
        }
        catch (IOException e)
        {
            CommonUtil.logError("PlayerController", "append failed: " + e.getMessage());
        }
        segment.delete();
    }
}
