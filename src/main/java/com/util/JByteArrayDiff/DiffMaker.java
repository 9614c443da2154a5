/*
 * Builds a BinaryDelta that describes new bytes as a mix of runs copied from the old array
 * (EqualElement, an offset and a length) and literal runs (DiffElement). getDiff reads the new
 * data in blocks through InputStreamAsByteArray and looks for each block's longest prefix match
 * inside a sliding window of the old array. It reports progress through a shared Process object
 * that another thread may poll. main runs the whole path: it diffs two files, normalizes the
 * delta, rebuilds the new file with RebuildFileInputStream and writes the serialized delta.
 */
package com.util.JByteArrayDiff;

import com.brirorio.database.ExceptionLog;
import com.brirorio.util.Tools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.MessageFormat;

/**
 * 差分（バイト列の比較）を作成する
 */
public class DiffMaker {

	/**
	 * Held fully in memory, because EqualElement offsets index straight into it.
	 */
	byte[] oldSource = null;
	Process process = null;

	/**
	 * While true, getDiff keeps the window size derived in the constructor; setMaxSearchLength
	 * clears it and stores a value that getDiff applies when it starts.
	 */
	boolean MaxSearchLengthIsDefault = true;
	int SettingMaxSearchLength = -1;

	/**
	 * Width of the old-data window searched for each block, and also the step by which the
	 * window's end grows after each match or miss.
	 */
	int maxsearchlength;
	int newSource_length = 0;

	static int DefaultSearchBlockSize = 50; // 検索の主ブロックサイズ(バイト)
	/**
	 * Number of new bytes compared per search; it is static, so every instance shares it.
	 */
	static int block_length = 100;
	private DiffMaker() {}

	InputStreamAsByteArray asByteArray = null;

	/**
	 * コンストラクタ
	 */
	public DiffMaker(byte[] oldSource, byte[] newSource) {

		this.oldSource = oldSource;
		process = new Process(newSource.length);

		MaxSearchLengthIsDefault = true;
		// The window is two thirds of the new length, with a floor of 1000; for example, 6000
		// bytes give 4000.
		maxsearchlength = (newSource.length / 3) * 2;
		if (maxsearchlength < 1000) {
			maxsearchlength = 1000;
		}

		newSource_length = newSource.length;
		asByteArray = new InputStreamAsByteArray(new ByteArrayInputStream(newSource));
	}
	/**
	 * コンストラクタ
	 */
	public DiffMaker(byte[] oldSource, InputStream inputStream, int length) {

		this.oldSource = oldSource;
		process = new Process(length);

		MaxSearchLengthIsDefault = true;
		// Streamed input gets about a tenth of its length; for example, 50000 gives 5000, and
		// anything under 10000 bytes gets the floor of 1000.
		maxsearchlength = (length / 20) * 2;
		if (maxsearchlength < 1000) {
			maxsearchlength = 1000;
		}

		newSource_length = length;
		asByteArray = new InputStreamAsByteArray(inputStream);
	}
	/**
	 * 実行状態情報を取得します
	 */
	public Process getProcess() {
		return process;
	}

	/**
	 * 最大検索サイズを設定します
	 */
	public void setMaxSearchLength(int MaxSearchLength) {
		MaxSearchLengthIsDefault = false;
		SettingMaxSearchLength = MaxSearchLength;
	}

	/**
	 * [内部処理用関数] 指定された検索パターンと一致する長さを探し出す
	 */
	private int matchLength(int from, byte[] dest) {
		for (int i = 0; i < dest.length; i++) {
			// getDiff bounds the start so that from plus dest.length never passes the end of
			// oldSource; the result is the count of leading equal bytes.
			if (oldSource[from++] != dest[i]) {
				return i;
			}
		}
		return dest.length;
	}

	/**
	 * [内部処理用関数] 指定された領域内で、最も長く一致するエレメント(EqualElement)を返します。
	 */
	private EqualElement search(int from, int to, byte[] dest) {

		//最も長くマッチする検索パターンを抽出
		int maxlength = 0;
		int offset = 0;
		// Tries every start in [from, to). On ties the earliest start wins, because only a
		// strictly longer match replaces it, and a full-block match stops the scan.
		for (int x = from ; x < to; x++) {
			int length = matchLength(x, dest);
			if (maxlength < length) {
				maxlength = length;
				offset = x;
			}
			if (maxlength == dest.length) {
				break;
			}
		}
		// An empty range gives length 0, which getDiff treats as a miss.
		return new EqualElement(offset, maxlength);
	}

	/**
	 * 差分（バイト列の比較）を作成し、BinaryDeltaとして抽出します
	 */
	public BinaryDelta getDiff() throws Exception {

		BinaryDelta delta = new BinaryDelta();
		// An explicit setting replaces the constructor value but can still be raised by the
		// size-difference rule below.
		if (!MaxSearchLengthIsDefault) {
			maxsearchlength = SettingMaxSearchLength;
		}
		int oldSource_length = oldSource.length;

		int source_delta_length = newSource_length - oldSource_length;
		if (source_delta_length < 0) {
			source_delta_length = -source_delta_length;
		}
		// 検索サイズ設定
		if (maxsearchlength < (source_delta_length * 4)) {
			// A large size difference widens the window; for example, lengths 10000 and 4000
			// differ by 6000, so the window becomes at least 24000.
			maxsearchlength = source_delta_length * 4;
		}
		// 短いファイルは、無条件に差分を無視
		if ((newSource_length < (maxsearchlength + block_length)) ||
			oldSource.length < (maxsearchlength + block_length)) {

			// Either side is too short to hold a full window plus one block, so the whole new
			// content becomes a single literal element.
			byte[] bytes = new byte[newSource_length];
			asByteArray.getBytes(0, bytes);
			delta.add(new DiffElement(bytes));
			process.setStop();
			return delta;
		}

		int from = 0;     //旧ファイルの検索開始点
		int to = maxsearchlength; //旧ファイルの検索終了点

		int dest_offset = 0; //新ファイルの論理読み込み開始点
		byte block[] = new byte[block_length]; //ブロック読み出し

		// The last start a window may take and still fit in the old data; maxto keeps every
		// compared block inside the old data.
		int maxfrom = oldSource_length - maxsearchlength; //最後の、論理読み込み開始点
		int maxto = oldSource_length - block_length; //旧ファイルの検索終了点

		int this_block_length = block_length;
		// Once dest_offset passes this value, fewer than block_length bytes remain.
		int block_side_length = newSource_length - block_length;

		while(true) {

			process.setOffset(dest_offset);
			// For the short final block, block is reallocated to the remaining size and the search
			// covers the old data's last window; for example, with 30 bytes left it runs from
			// maxfrom up to the old length minus 30.
			if (dest_offset > block_side_length) {
				//最終ブロック処理
				this_block_length = newSource_length - dest_offset;
				block = new byte[this_block_length];
				from = maxfrom;
				to = oldSource_length - this_block_length;
			}
			// After a match, dest_offset can fall inside the previous block, so reads overlap;
			// InputStreamAsByteArray serves the overlapping part from its buffer.
			asByteArray.getBytes(dest_offset, block);

			// 最も長く一致するデータを探す
			EqualElement eqe = search(from, to, block);

			// A match shorter than 10 bytes does not earn an EqualElement; the whole block stays
			// literal instead.
			if (eqe.length >= 10) {
				//編集差分情報の追加
				delta.add(eqe);
				// Both cursors move past the match, and the next window starts right after it in
				// the old data.
				from += eqe.length;
				dest_offset += eqe.length;
				to  = from + maxsearchlength;
				// Shorter matches get a wider window: lengths 10 to 20 give five widths, 21 to 40
				// give four, 41 to 60 give three, 61 to 80 give two, and above 80 give one.
				if (eqe.length <= 20) to += maxsearchlength;
				if (eqe.length <= 40) to += maxsearchlength;
				if (eqe.length <= 60) to += maxsearchlength;
				if (eqe.length <= 80) to += maxsearchlength;
			} else {
				DiffElement dfe = new DiffElement(block);
				delta.add(dfe);
				dest_offset += block.length;
				// A miss keeps the window's start and pushes its end further, so the next block is
				// searched over a wider span.
				to += maxsearchlength;
			}
			// Clamping keeps every compared block inside the old data, and from never moves
			// backward.
			if (from > maxfrom) from = maxfrom;
			if (to > maxto) to = maxto;

			// The loop ends once the final block is consumed, including when a match reaches
			// exactly the end of the new data.
			if (dest_offset >= newSource_length) {
				break;
			}
		}
		process.setStop();
		return delta;
	}

	/**
	 * main文は動作確認のために作っているものです。
	 */
 	public static void main(String args[]) {
		try {
			// The arguments are the old file, the new file and the output path; the delta is
			// written to the output path plus .diff.
			String sOldFile = args[0];
			String sNewFile = args[1];
			String rNewFile = args[2];

			byte[] oldSource = Tools.InputStreamToBytes(new FileInputStream(sOldFile));
			byte[] newSource = Tools.InputStreamToBytes(new FileInputStream(sNewFile));

			DiffMaker diffmaker = new DiffMaker(oldSource, newSource);
			final Process process = diffmaker.getProcess();
			// Polls the shared Process once a second until it is stopped; percent is stored in
			// tenths, hence the division by 10.
			new Thread() {
				public void run() {
					MessageFormat mf = new MessageFormat("{0,number,##0.0}-{1,number,#######0}");
					System.out.println("InProcess--");
					while (true) {
						if (process.isStop()) break;
						Object[] objs = {new Double((double)process.getPercent()/10),
										 new Long((long)process.getOffset())};
						System.out.println(mf.format(objs) + " ");
						try {
							sleep(1000);
						}catch(Exception e){}
					}
				}
			}.start();
			System.out.println("Process start...");
			BinaryDelta delta = diffmaker.getDiff();
			byte[] diffbytes = delta.getDiffBytes();
			// Spins until the process reports stopped; getDiff sets this before it returns.
			while (true) {
				if (process.isStop()) break;
			}
			System.out.println();
			System.out.println();
			System.out.println("oldSource=" + oldSource.length);
			System.out.println("newSource=" + newSource.length);
			System.out.println("Time=" + process.getUsedtime() + "ms");
			// Throughput is the new byte count times 1000, divided by the elapsed milliseconds.
			System.out.println("Voltage=" + newSource.length * 1000L / process.getUsedtime() +  "B/s");
			System.out.println();
			System.out.println("[Result]");
			System.out.println("Diff.Search.length=" + diffmaker.maxsearchlength);
			System.out.println("Diff.bytes.length=" + diffbytes.length);
			System.out.println("Diff.elements.length=" + delta.size());
			System.out.println("Total Equaled Elements.length=" + delta.getTotalEqualElementNumber());
			System.out.println("Total unEqualed Elements.length=" + delta.getTotalDiffElementNumber());
			System.out.println("Equal Bytes.length=" + delta.getTotalEqualBytesNumber());
			System.out.println("Equal Bytes.percent=" + delta.getTotalEqualBytesNumber()  * 100L / newSource.length);
			delta.normalize();
			diffbytes = delta.getDiffBytes();
			System.out.println();
			System.out.println("[Nomalized Result]");
			System.out.println("Diff.bytes.length=" + diffbytes.length);
			System.out.println("Diff.elements.length=" + delta.size());
			System.out.println("Total Equaled Elements.length=" + delta.getTotalEqualElementNumber());
			System.out.println("Total unEqualed Elements.length=" + delta.getTotalDiffElementNumber());

			FileOutputStream fileout = new FileOutputStream(new File(rNewFile));
			// Replays the normalized delta against the old bytes and writes the reconstructed new
			// content in 512-byte chunks.
			RebuildFileInputStream diffinputstream = new RebuildFileInputStream(delta, oldSource);

			byte[] bytes = new byte[512];
			int length;
			while ((length = diffinputstream.read(bytes, 0, bytes.length)) > 0) {
				fileout.write(bytes, 0, length);
			}
			fileout.flush();
			fileout.close();
			diffinputstream.close();
			FileOutputStream diffout = new FileOutputStream(new File(rNewFile + ".diff"));
			delta.writeDiffBytes(diffout);
			diffout.flush();

		}catch(Exception e){
			ExceptionLog.log(e);
			System.out.println(e.toString());
		}
	}
}
