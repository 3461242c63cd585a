/*
 * Converts a 16-bit linear PCM WAV file into an AAC track inside an MPEG-4 container.
 * convertWavToAac walks the RIFF chunks with the little-endian readers, streams the data chunk
 * through a MediaCodec encoder into a MediaMuxer, then checks the result with verifyM4a. Each
 * RandomAccessFile is closed through closeFinally, which attaches a close failure to the error
 * already in flight, and an Exception during encoding or verification deletes the output file.
 * Beside this sit collection and range helpers, a timestamp parser and five abstract
 * compare-and-set hooks on ResolvableFuture and WaiterNode fields, implemented by
 * ReflectionAtomicHelper and SynchronizedAtomicHelper.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import result.LicenseFailure;
import result.LicenseResults;

public abstract class FileUtils {
    public static long savedTime;
    public static Method savedMethod;

    /**
     * Each step has its own try, so a failure in stop or reset still lets release run; every error
     * is swallowed.
     */
    public static final void releasePlayer(MediaPlayer player) {
        try { if (player.isPlaying()) player.stop(); } catch (Throwable ignored) {}
        try { player.reset(); } catch (Throwable ignored) {}
        try { player.release(); } catch (Throwable ignored) {}
    }

    /**
     * Compares length elements of array from offset against list with null-safe equality; a size
     * mismatch returns false before any element is read.
     */
    public static final boolean rangeEqualsList(Object[] array, int offset, int length, List list) {
        if (length == list.size()) {
            for (int i = 0; i < length; i++) {
                if (!Intrinsics.areEqual(array[offset + i], list.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static final String collectionToString(Object[] array, int offset, int length, Collection collection) {
        // Presizes for roughly three characters per element plus the two brackets; the builder
        // grows if elements print longer.
        StringBuilder sb = new StringBuilder((length * 3) + 2);
        sb.append("[");
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            Object obj = array[offset + i];
            // Compared by identity, so an element that is the collection itself prints as a
            // placeholder instead of through its own toString.
            if (obj == collection) {
                sb.append("(this Collection)");
            } else {
                sb.append(obj);
            }
        }
        String string = sb.append("]").toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }

    /**
     * Out-of-bounds is checked before an inverted range: fromIndex 2, toIndex 1, size 3 passes the
     * first test and throws IllegalArgumentException, while an empty range with equal indices is
     * allowed.
     */
    public static void checkRange(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    // Cierra el recurso; si ya había un error, el fallo al cerrar se añade como suprimido.
    public static final void closeFinally(java.io.Closeable closeable, Throwable cause) throws IOException,
            IllegalAccessException, InvocationTargetException {
        // closeFinally never rethrows cause; with a null closeable it does nothing, and callers
        // rethrow their own error afterward.
        if (closeable == null) return;
        if (cause == null) {
            closeable.close();
            return;
        }

        Throwable closeCause;
        try {
            closeable.close();
            return;
        } catch (Throwable closeError) {
            closeCause = closeError;
        }

        // Throwable.addSuppressed rejects adding an exception to itself, so a close error that is
        // the same object as cause is left alone.
        if (cause != closeCause) {
            // Below KitKat the stored Method is used instead. If none is stored, the close error
            // is dropped.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Method addSuppressed = savedMethod;
                if (addSuppressed != null) {
                    addSuppressed.invoke(cause, closeCause);
                }
            } else {
                cause.addSuppressed(closeCause);
            }
        }
    }

    // --- Conversion WAV/PCM a AAC/M4A ---

    public static void convertWavToAac(File inputWav, File outputM4a) {
        // Las excepciones comprobadas se propagan sin declararse.
        try {
            // 44 bytes is the canonical minimum WAV header: the 12-byte RIFF header, an 8-byte fmt
            // chunk header with 16 bytes of fields, and an 8-byte data chunk header.
            if (!inputWav.isFile() || inputWav.length() < 44) throw new IllegalArgumentException("El WAV est\u00e1 vac\u00edo o incompleto");

            java.io.RandomAccessFile reader = new java.io.RandomAccessFile(inputWav, "r");
            int channelCount = -1, sampleRate = -1, bitsPerSample = -1, blockAlign = -1;
            int pcmFormat = -1;
            long dataOffset = -1L, dataSize = -1L;

            try {
                String riff = readFourCC(reader);
                if (!riff.equals("RIFF")) throw new IllegalArgumentException("El archivo no contiene una cabecera RIFF");
                readUInt32LE(reader);
                String wave = readFourCC(reader);
                if (!wave.equals("WAVE")) throw new IllegalArgumentException("El archivo no es WAV");

                while (reader.getFilePointer() + 8 <= reader.length()) {
                    String chunkId = readFourCC(reader);
                    long chunkSize = readUInt32LE(reader);
                    long chunkDataOffset = reader.getFilePointer();
                    // Clamps a declared size that runs past end of file, so a truncated data chunk
                    // still yields the bytes actually present.
                    long availableSize = Math.min(chunkSize, reader.length() - chunkDataOffset);

                    if (chunkId.equals("fmt ")) {
                        // The six fields read below fill exactly 16 bytes; any extra fmt bytes are
                        // skipped by the seek to nextOffset.
                        if (availableSize < 16) throw new IllegalArgumentException("Bloque fmt WAV incompleto");
                        pcmFormat = readUInt16LE(reader);
                        int localChannels = readUInt16LE(reader);
                        int localSampleRate = (int) readUInt32LE(reader);
                        readUInt32LE(reader);
                        int localAlign = readUInt16LE(reader);
                        int localBits = readUInt16LE(reader);

                        channelCount = localChannels; sampleRate = localSampleRate;
                        blockAlign = localAlign; bitsPerSample = localBits;
                    } else if (chunkId.equals("data")) {
                        dataOffset = chunkDataOffset; dataSize = availableSize;
                    }

                    // Chunks are padded to even length, so an odd size skips one pad byte: data at
                    // offset 36 with size 9 gives next offset 46.
                    long nextOffset = chunkDataOffset + chunkSize + (chunkSize & 1L);
                    // A chunk declared past end of file ends the walk; a data chunk found there
                    // keeps its clamped size.
                    if (nextOffset > reader.length()) break;
                    reader.seek(nextOffset);
                    // Stops once fmt and data have both been seen, in either order, so later
                    // chunks are never read.
                    if (pcmFormat >= 0 && dataOffset >= 0) break;
                }

                // Format code 1 is linear PCM; any other code is rejected.
                if (pcmFormat != 1) throw new IllegalArgumentException("El WAV no contiene PCM lineal");
                if (sampleRate < 8_000 || sampleRate >= 192_001) throw new IllegalArgumentException("Frecuencia WAV no compatible");
                if (dataOffset < 0 || dataSize <= 0) throw new IllegalArgumentException("No se encontr\u00f3 audio en el WAV");
            } catch (Throwable error) {
                // Any close failure is attached to error, which is then rethrown unchanged.
                closeFinally(reader, error);
                throw error;
            }
            closeFinally(reader, null);

            if (bitsPerSample != 16) throw new IllegalArgumentException("El WAV debe contener PCM de 16 bits");
            if (channelCount < 1 || channelCount >= 3) throw new IllegalArgumentException("N\u00famero de canales no compatible");
            // 16-bit samples take two bytes per channel, so blockAlign must be 2 for mono or 4 for
            // stereo; the frame arithmetic below divides by it.
            if (blockAlign != channelCount * (bitsPerSample / 8)) throw new IllegalArgumentException("Alineaci\u00f3n PCM no compatible");
            // A trailing partial frame, as in a truncated data chunk, is dropped.
            dataSize -= dataSize % blockAlign;
            if (dataSize <= 0) throw new IllegalArgumentException("El WAV no contiene audio");

            // An existing output is removed first; if that fails, conversion stops before any
            // encoder is created.
            if (outputM4a.exists() && !outputM4a.delete()) throw new IllegalStateException("No se pudo reemplazar el audio de salida");

            MediaCodec encoder = null;
            // The started flags let the finally block call stop only on components that reached
            // start, while release runs on whatever was created.
            boolean encoderStarted = false;
            MediaMuxer muxer = null;
            boolean muxerStarted = false;
            try {
                MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                format.setInteger(MediaFormat.KEY_BIT_RATE, channelCount == 1 ? 96_000 : 160_000);
                // Caps input buffers at 32 KiB; the read loop still sizes each read from the
                // actual buffer capacity.
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32 * 1024);
                format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);

                encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                encoder.start();
                encoderStarted = true;
                // The muxer is created here but started only when the encoder reports its output
                // format.
                muxer = new MediaMuxer(outputM4a.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int trackIndex = -1;
                boolean trackAdded = false, inputComplete = false, outputComplete = false;
                long bytesQueued = 0L;
                // The whole loop must finish within 120 seconds on the monotonic elapsedRealtime
                // clock; the check runs once per pass.
                long deadline = SystemClock.elapsedRealtime() + 120_000;

                java.io.RandomAccessFile pcmReader = new java.io.RandomAccessFile(inputWav, "r");
                try {
                    pcmReader.seek(dataOffset);
                    while (!outputComplete) {
                        if (SystemClock.elapsedRealtime() > deadline) throw new IllegalStateException("La conversi\u00f3n de audio agot\u00f3 el tiempo disponible");

                        if (!inputComplete) {
                            // Waits up to 10 ms, as the timeout is in microseconds; a negative
                            // index means no buffer was free, and the pass goes on to drain
                            // output.
                            int inIndex = encoder.dequeueInputBuffer(10_000);
                            if (inIndex >= 0) {
                                ByteBuffer inBuffer = encoder.getInputBuffer(inIndex);
                                if (inBuffer == null) throw new IllegalStateException("El codificador no proporcion\u00f3 b\u00fafer de entrada");
                                inBuffer.clear();
                                if (dataSize > 0) {
                                    // Takes at most one buffer's worth, cut to whole frames: with
                                    // stereo blockAlign 4, a capacity of 32770 becomes 32768.
                                    int limit = (int) Math.min(inBuffer.capacity(), dataSize);
                                    limit -= limit % blockAlign;
                                    // Reached only when the buffer is smaller than one frame,
                                    // since dataSize holds whole frames.
                                    if (limit <= 0) throw new IllegalArgumentException("B\u00fafer PCM demasiado peque\u00f1o");
                                    inBuffer.limit(limit);
                                    // Fills the buffer up to its limit from the channel position,
                                    // which tracks the file pointer set by the seek to dataOffset.
                                    int readBytes = pcmReader.getChannel().read(inBuffer);
                                    if (readBytes <= 0) throw new EOFException("El WAV termin\u00f3 antes de tiempo");

                                    // Presentation time in microseconds from whole frames queued
                                    // so far: 176400 bytes of 44100 Hz stereo is 44100 frames,
                                    // which gives 1000000.
                                    long ptsUs = (bytesQueued / blockAlign) * 1_000_000L / sampleRate;
                                    encoder.queueInputBuffer(inIndex, 0, readBytes, ptsUs, 0);

                                    bytesQueued += readBytes;
                                    dataSize -= readBytes;
                                } else {
                                    long finalPtsUs = ((bytesQueued / blockAlign) * 1_000_000L / sampleRate);
                                    // End of stream is signalled with an empty buffer stamped just
                                    // after the last queued frame.
                                    encoder.queueInputBuffer(inIndex, 0, 0, finalPtsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    inputComplete = true;
                                }
                            }
                        }

                        // Output is drained on every pass, interleaved with input, also with a 10
                        // ms wait.
                        int outIndex = encoder.dequeueOutputBuffer(info, 10_000);
                        if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // MediaMuxer cannot add a track after start, so a second format change
                            // is rejected.
                            if (trackAdded) throw new IllegalStateException("El formato AAC cambi\u00f3 m\u00e1s de una vez");
                            trackIndex = muxer.addTrack(encoder.getOutputFormat());
                            muxer.start(); muxerStarted = true; trackAdded = true;
                        } else if (outIndex >= 0) {
                            ByteBuffer outBuffer = encoder.getOutputBuffer(outIndex);
                            if (outBuffer == null) throw new IllegalStateException("El codificador no proporcion\u00f3 b\u00fafer de salida");
                            // Codec-config buffers are not written as samples; zeroing the size
                            // skips the write, but the buffer is still released below.
                            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) info.size = 0;
                            if (info.size > 0) {
                                if (!trackAdded || trackIndex < 0) throw new IllegalStateException("El contenedor M4A no est\u00e1 preparado");
                                outBuffer.position(info.offset);
                                outBuffer.limit(info.offset + info.size);
                                muxer.writeSampleData(trackIndex, outBuffer, info);
                            }
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) outputComplete = true;
                            encoder.releaseOutputBuffer(outIndex, false);
                        }
                    }
                } catch (Throwable error) {
                    closeFinally(pcmReader, error);
                    throw error;
                }
                closeFinally(pcmReader, null);

                // Reached after end of stream; without a format change the muxer never started and
                // the file has no track.
                if (!trackAdded) throw new IllegalStateException("No se pudo iniciar el contenedor M4A");

            } catch (Exception error) {
                // Deletes a partial file before rethrowing; the finally block runs after this for
                // cleanup.
                outputM4a.delete(); throw error;
            } finally {
                if (encoderStarted && encoder != null) try { encoder.stop(); } catch (Throwable ignored) {}
                if (encoder != null) encoder.release();
                if (muxerStarted && muxer != null) try { muxer.stop(); } catch (Throwable ignored) {}
                if (muxer != null) muxer.release();
            }

            // Runs after the muxer has been stopped and released, so the extractor reads the
            // finished file.
            try { verifyM4a(outputM4a); } catch (Exception error) { outputM4a.delete(); throw error; }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public static String readFourCC(java.io.RandomAccessFile reader) throws IOException {
        // readFully throws EOFException if fewer than four bytes remain.
        byte[] bytes = new byte[4]; reader.readFully(bytes); return new String(bytes, StandardCharsets.US_ASCII);
    }
    public static int readUInt16LE(java.io.RandomAccessFile reader) throws IOException {
        // Little-endian: bytes 16 then 1 give 16 + 256 = 272. A -1 from read means end of file.
        int lo = reader.read(), hi = reader.read(); if (lo < 0 || hi < 0) throw new EOFException(); return lo | (hi << 8);
    }
    public static long readUInt32LE(java.io.RandomAccessFile reader) throws IOException {
        // Accumulates in a long so sizes above Integer.MAX_VALUE stay non-negative; byte i is
        // shifted by 8 * i bits.
        long value = 0; for (int i = 0; i < 4; i++) {
            int part = reader.read(); if (part < 0) throw new EOFException(); value |= ((long) part) << (i * 8);
        }
        return value;
    }

    public static final void checkToIndex(int toIndex, int size) {
        if (toIndex > size) throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
    }

    public static int growCapacity(int size) {
        if (size < 0) return size; // Negative sizes are returned unchanged
        // Initial capacity for a hash set holding size elements at load factor 0.75: size 4 gives
        // 4 / 0.75 + 1, truncated to 6. Sizes from 2^30 up get Integer.MAX_VALUE.
        if (size < 3) return size + 1;
        else if (size < 1073741824) return (int) ((float)size / 0.75f + 1.0f);
        else return Integer.MAX_VALUE;
    }

    public static Long parseTimestamp(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        Object tmpResult;
        // Tries an ISO-8601 instant first; a parse failure is wrapped in a LicenseFailure instead
        // of thrown.
        try {
            tmpResult = Instant.parse(value).toEpochMilli();
        } catch (Throwable error) {
            tmpResult = new LicenseFailure(error);
        }

        // When failureOf returns non-null, falls back to a yyyy-MM-dd date in the default time
        // zone; any error there yields null.
        if (LicenseResults.failureOf(tmpResult) != null) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date parsedDate = dateFormat.parse(value);
                tmpResult = parsedDate != null ? parsedDate.getTime() : null;
            } catch (Exception e) {
                tmpResult = null;
            }
        }
        return (Long) tmpResult;
    }

    public static int compareNullable(Comparable a, Comparable b) {
        // Identical references, including two nulls, are equal without calling compareTo; null
        // sorts before any non-null value.
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        return a.compareTo(b);
    }
    
    public static float clampFloat(float value, float min, float max) {
        // An empty range throws before value is examined; a NaN value fails both comparisons and
        // comes back unchanged.
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        if (value < min) return min;
        return value > max ? max : value;
    }

    /**
     * Subclasses implement these either with AtomicReferenceFieldUpdater or by synchronizing on
     * the future.
     */
    public abstract boolean casWaiter(ResolvableFuture instance, QueueNode node);

    public abstract boolean casValue(ResolvableFuture instance, Object obj, Object obj2);

    public abstract boolean casHead(ResolvableFuture instance, WaiterNode node, WaiterNode node2);

    public abstract void setNext(WaiterNode node, WaiterNode node2);

    public abstract void setThread(WaiterNode node, Thread thread);

    public static Set createSet(Object... elements) {
        // No elements give the shared empty set and one gives an immutable singleton; two or more
        // go into a LinkedHashSet that keeps first-seen order and drops duplicates.
        if (elements.length == 0) {
            return SetsKt.emptySet();
        }
        if (elements.length != 1) {
            Set linkedHashSet = new LinkedHashSet(growCapacity(elements.length));
            for (Object obj : elements) {
                linkedHashSet.add(obj);
            }
            return linkedHashSet;
        }
        Set singleton = Collections.singleton(elements[0]);
        Intrinsics.checkNotNullExpressionValue(singleton, "singleton(...)");
        return singleton;
    }
    
    public static void verifyM4a(File output) throws IOException {
        if (!output.isFile() || output.length() <= 0L) throw new IllegalArgumentException("No se gener\u00f3 el archivo M4A");
        // Reopens the written file and takes the first track whose MIME type starts with audio/;
        // it must be AAC with positive duration and sample rate and one or two channels.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(output.getAbsolutePath());
            int trackCount = extractor.getTrackCount();
            List<MediaFormat> tracks = new ArrayList<>();
            for (int i = 0; i < trackCount; i++) {
                tracks.add(extractor.getTrackFormat(i));
            }
            MediaFormat audioTrack = null;
            for (MediaFormat track : tracks) {
                String mime = track.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    audioTrack = track; break;
                }
            }
            if (audioTrack == null) throw new IllegalStateException("El M4A no contiene una pista de audio");
            if (!Intrinsics.areEqual(audioTrack.getString(MediaFormat.KEY_MIME), MediaFormat.MIMETYPE_AUDIO_AAC)) throw new IllegalArgumentException("La pista M4A no contiene AAC");
            if (audioTrack.getLong(MediaFormat.KEY_DURATION) <= 0L) throw new IllegalArgumentException("La pista AAC no tiene duraci\u00f3n");
            if (audioTrack.getInteger(MediaFormat.KEY_SAMPLE_RATE) <= 0) throw new IllegalArgumentException("La pista AAC no tiene frecuencia v\u00e1lida");
            int channels = audioTrack.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            if (channels < 1 || channels >= 3) throw new IllegalArgumentException("La pista AAC no tiene canales v\u00e1lidos");
        } finally {
            // The extractor is released on every path, including failed checks.
            extractor.release();
        }
    }

    /**
     * The cast to T is unchecked at run time, so any Throwable escapes without a throws clause;
     * the RuntimeException return type lets callers write throw sneakyThrow(error).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
