/*
 * Decodes a QR code from a binarized image into a ZXing Result. Without the PURE_BARCODE hint, the
 * ZXing Detector finds the finder patterns and samples the module grid. With the hint,
 * extractPureBarcode treats the code as upright and alone in the image, and samples modules
 * straight from the black bounding box, using a module size that measureModuleSize takes from the
 * top-left finder pattern. Either grid goes to the one reused Decoder, and its text, raw bytes,
 * byte segments and error-correction level are copied into the Result.
 */
package be.solvifen.qr.reader.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.detector.Detector;

import java.util.List;
import java.util.Map;

public class QrCodeReader implements Reader {
	private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
	private final Decoder decoder = new Decoder();

	protected final Decoder getDecoder() {
		return this.decoder;
	}

	/**
	 * Walks diagonally down and to the right from the top-left black pixel, counting colour
	 * changes. The fifth change is the first pixel past the finder pattern, whose 1:1:3:1:1 runs
	 * span 7 modules. Example: starting at x=10 with 4-pixel modules, the changes fall at x=14,
	 * 18, 30, 34 and 38, so the size is (38-10)/7 = 4. Reaching the right or bottom edge first
	 * throws NotFoundException.
	 */
	private static float measureModuleSize(int[] startPoint, BitMatrix image) throws NotFoundException {
		int height = image.getHeight();
		int iImageWidth = image.getWidth();
		int x = startPoint[0];
		int y = startPoint[1];
		boolean inBlack = true;

		int transitions;
		for (transitions = 0;
			 x < iImageWidth && y < height;
			 ++y) {
			if(inBlack != image.get(x, y)) {
				++transitions;

				// Breaking here skips ++x, so x stays on the pixel of the fifth change.
				if(transitions == 5) {
					break;
				}

				inBlack = !inBlack;
			}
			++x;
		}

		if(x != iImageWidth && y != height) {
			return (float)(x - startPoint[0]) / 7.0F;
		} else {
			throw NotFoundException.getNotFoundInstance();
		}
	}
	private static BitMatrix extractPureBarcode(BitMatrix image)
			throws NotFoundException {
		int[] leftTopBlack = image.getTopLeftOnBit();
		int[] rightBottomBlack = image.getBottomRightOnBit();
		if(leftTopBlack == null || rightBottomBlack == null) {
			throw NotFoundException.getNotFoundInstance();
		}

		float moduleSize = measureModuleSize(leftTopBlack, image);
		int top = leftTopBlack[1];
		int bottom = rightBottomBlack[1];
		int left = leftTopBlack[0];
		int right = rightBottomBlack[0];
		if(left >= right || top >= bottom) {
			throw NotFoundException.getNotFoundInstance();
		}

		int matrixWidth;
		int matrixHeight;
		int iMatrixUse;
		// A non-square box is made square by setting its width to its height.
		if(bottom - top != right - left) {
			right = left + (bottom - top);
		}

		// Example: left=10, right=125 and moduleSize=4 give round(116/4) = 29 modules per side.
		matrixWidth = Math.round(((float)(right - left) + 1.0F) / moduleSize);
		matrixHeight = Math.round(((float)(bottom - top) + 1.0F) / moduleSize);
		if(matrixWidth <= 0 || matrixHeight <= 0) {
			throw NotFoundException.getNotFoundInstance();
		}

		if(matrixHeight != matrixWidth) {
			throw NotFoundException.getNotFoundInstance();
		}

		// Moves the first sample from the module's corner to its centre.
		int iStartTop = (int)(moduleSize / 2.0F);
		top += iStartTop;
		left += iStartTop;
		// If moduleSize is a little too large, the last sample column would land past right-1, so
		// the whole grid is shifted left by the overshoot. Continuing the example, left=12 puts
		// the last sample at 12+28*4 = 124 = right-1, so there is no shift.
		iMatrixUse = left + (int)((float)(matrixWidth - 1) * moduleSize) - (right - 1);
		if(iMatrixUse > 0) {
			left -= iMatrixUse;
		}

		// The same overshoot check is applied to the last sample row against bottom-1.
		iMatrixUse = top + (int)((float)(matrixHeight - 1) * moduleSize) - (bottom - 1);
		if(iMatrixUse > 0) {
			top -= iMatrixUse;
		}

		BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);

		int iStartTop3;
		for(int y = 0; y < matrixHeight; ++y) {
			iStartTop3 = top + (int)(moduleSize * (float)y);

			for(int x = 0; x < matrixWidth; ++x) {
				if(image.get(left + (int)(moduleSize * (float)x), iStartTop3)) {
					bits.set(x, y);
				}
			}
		}

		return bits;
	}

	@Override
	public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
		// Null hints always take the Detector path.
		return this.decode(image, (Map)null);
	}

	@Override
	public final Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws ChecksumException, FormatException, NotFoundException {
		ResultPoint[] points;
		DecoderResult decoderResult;
		// Only the presence of the key matters; its value is never read.
		if(hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
			BitMatrix detectorResult = extractPureBarcode(image.getBlackMatrix());
			decoderResult = this.decoder.decode(detectorResult, hints);
			// The pure path locates no finder points, so the Result gets an empty point array.
			points = NO_POINTS;
		} else {
			Detector detectorResult1 = new Detector(image.getBlackMatrix());
			DetectorResult detectorResult2 = detectorResult1.detect(hints);
			decoderResult = this.decoder.decode(detectorResult2.getBits(), hints);
			points = detectorResult2.getPoints();
		}

		Result fResult = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);
		List byteSegments = decoderResult.getByteSegments();
		if(byteSegments != null) {
			fResult.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
		}

		String ecLevel = decoderResult.getECLevel();
		if(ecLevel != null) {
			fResult.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
		}

		return fResult;
	}

	/**
	 * There is nothing to clear, since the only state is the decoder, which is reused on each
	 * call.
	 */
	@Override
	public void reset() {

	}
}
