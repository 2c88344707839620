package com.up.ads.tool.down;

import com.up.ads.tool.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * What is downloaded of one url into one file: the total length and the pieces, each with the next
 * byte it still needs. Stored beside the file as "<savepath>.rec", so a later download of the same
 * url into the same file continues from there.
 */
class DownRecord {

    /**
     * True when a stored record of this url and file was read back, which DownTask.startDown takes
     * as a resume; false for a fresh record without pieces.
     */
    boolean restored;

    private final String url;
    private final File saveFile;
    private final File recordFile;
    private long totalLength;
    private final List<DownPiece> pieces = new ArrayList<DownPiece>();

    DownRecord(String url, String savepath) {
        this.url = url;
        this.saveFile = new File(savepath);
        this.recordFile = new File(savepath + ".rec");
        restored = load();
        if (!restored) {
            // Bytes already in the file without a record of them can't be trusted.
            recordFile.delete();
            saveFile.delete();
        }
    }

    private boolean load() {
        // Both files must exist. A record without its file has lost its bytes.
        if (!recordFile.isFile() || !saveFile.isFile()) {
            return false;
        }
        try {
            Properties props = new Properties();
            InputStream in = new FileInputStream(recordFile);
            try {
                props.load(in);
            } finally {
                in.close();
            }
            // A record of another url counts as none, so both files are deleted and the download
            // starts over.
            if (!url.equals(props.getProperty("url"))) {
                return false;
            }
            totalLength = Long.parseLong(props.getProperty("length"));
            int count = Integer.parseInt(props.getProperty("pieces"));
            for (int i = 0; i < count; i++) {
                String[] range = props.getProperty("piece." + i).split(",");
                // Each piece is read as "piece.<i>=start,end", e.g. "piece.0=1024,4095" means
                // bytes 1024 to 4095 are still needed. Indexes must run 0 to count-1, as
                // saveRecord writes them by piece.index.
                addPiece(Long.parseLong(range[0]), Long.parseLong(range[1]), i);
            }
            // A record with no pieces is not a resume, so the constructor deletes both files.
            return count > 0;
        } catch (Throwable ex) {
            Logger.warn("DownRecord unreadable: " + recordFile + ", " + ex);
            pieces.clear();
            totalLength = 0;
            return false;
        }
    }

    synchronized void setTotalLength(long length) {
        totalLength = length;
    }

    synchronized long getContentLength() {
        return totalLength;
    }

    synchronized void addPiece(long start, long end, int index) {
        pieces.add(new DownPiece(start, end, index));
    }

    synchronized int getPieceCount() {
        return pieces.size();
    }

    synchronized DownPiece getPiece(int i) {
        return pieces.get(i);
    }

    /**
     * Moves the piece's start past the bytes just written to the file.
     */
    synchronized void recordBytes(long bytes, int pieceIndex) {
        // pieceIndex is the position in the list. It equals piece.index only while pieces are
        // added in index order.
        pieces.get(pieceIndex).start += bytes;
    }

    synchronized long getDownloadedBytes() {
        long left = 0;
        for (DownPiece piece : pieces) {
            // Finished pieces count as 0. For example, with total 1000, piece 0..499 at start 200
            // and piece 500..999 at start 1000, 300 bytes are left, so 700 are downloaded.
            left += Math.max(0, piece.end - piece.start + 1);
        }
        return totalLength - left;
    }

    synchronized boolean isComplete() {
        for (DownPiece piece : pieces) {
            if (piece.start <= piece.end) {
                return false;
            }
        }
        // No pieces means not complete, even though the loop finds nothing open.
        return pieces.size() > 0;
    }

    synchronized void saveRecord() {
        Properties props = new Properties();
        props.setProperty("url", url);
        props.setProperty("length", String.valueOf(totalLength));
        props.setProperty("pieces", String.valueOf(pieces.size()));
        for (DownPiece piece : pieces) {
            props.setProperty("piece." + piece.index, piece.start + "," + piece.end);
        }
        try {
            File dir = recordFile.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // The record is rewritten whole on each save. A write cut short leaves a file that
            // load cannot read and treats as no record.
            OutputStream out = new FileOutputStream(recordFile);
            try {
                props.store(out, null);
            } finally {
                out.close();
            }
        } catch (Throwable ex) {
            // A failed save is only logged. A later resume then starts from the last good record
            // or from scratch.
            Logger.warn("DownRecord not saved: " + recordFile + ", " + ex);
        }
    }

    synchronized void deleteRecord() {
        // Only the record is deleted; the downloaded file stays.
        recordFile.delete();
    }
}
