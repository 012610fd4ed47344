/*
 * Stand-in for the app's JNI library libnative-lib.so (its C/C++ source is not part of the
 * project; the real one runs OpenCV circle detection and a YOLOv3 network on the maker's
 * encrypted model files and unlocks them).
 *
 * What this stand-in does:
 *  - norririo.maruta.deepleaning.CDeepLbase.yolov3FromJNI finds the round log ends in the photo
 *    with a small classical detector instead of the network (the model paths are ignored):
 *    grey, blur, Sobel gradients, thin edges, a Hough vote for centres along each edge's
 *    gradient over radii from 1/40 to 1/4 of the photo's shorter side, then per centre the
 *    radius that most edge points lie on; centres are kept at least a radius apart. The photo
 *    comes from the OpenCV stand-in's Mat (stubs/java): x() is a handle, Mat.at(handle) gives
 *    the Mat back and its rows, cols, channels and BGR bytes are read through JNI. It returns
 *    x, y, radius triples in photo pixels;
 *  - norririo.maruta.data.CCoordMakeAuto.circleInfoFromJNI / circleInfoFromJNIMat2 (not called by
 *    the app) return an empty double[];
 *  - zallavan.kensyuu.deepleaning.CDeepLBaseKenshuu.IsFirstCheck returns false (the caller then
 *    skips loading the model), GetFukugouKey32 / GetFukugouKey16 return "" (no key, nothing is
 *    decoded) and StockGakushuuFile keeps nothing.
 *
 * Built by the pom with gcc and the JDK's JNI headers into target/native/libnative-lib.so.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

static jdoubleArray empty_result(JNIEnv *env)
{
	return (*env)->NewDoubleArray(env, 0);
}

/* out = the sum of each 3x3 neighbourhood of in (a w x h image) times scale; the border keeps in's values. */
static void box3(const float *in, float *out, int w, int h, float scale)
{
	memcpy(out, in, sizeof(float) * w * h);
	for (int y = 1; y < h - 1; y++) {
		for (int x = 1; x < w - 1; x++) {
			float s = 0;
			for (int j = -1; j <= 1; j++) {
				for (int i = -1; i <= 1; i++) {
					s += in[(y + j) * w + x + i];
				}
			}
			out[y * w + x] = s * scale;
		}
	}
}

/* Candidate centre: its 3x3 vote sum and position. */
typedef struct {
	float votes;
	int x;
	int y;
} centre;

static int by_votes(const void *a, const void *b)
{
	float va = ((const centre *) a)->votes, vb = ((const centre *) b)->votes;
	return (vb > va) - (vb < va);
}

/*
 * Finds circles in a rows x cols photo of 8-bit pixels (BGR or grey, channels per pixel).
 * Returns x, y, radius triples (malloc'ed) and their number in *count.
 */
static double *find_circles(const unsigned char *px, int rows, int cols, int channels, int *count)
{
	int w = cols, h = rows, n = w * h;
	float *grey = malloc(sizeof(float) * n), *tmp = malloc(sizeof(float) * n);
	float *gx = calloc(n, sizeof(float)), *gy = calloc(n, sizeof(float)), *mag = calloc(n, sizeof(float));
	for (int i = 0; i < n; i++) {
		const unsigned char *p = px + (size_t) i * channels;
		grey[i] = channels >= 3 ? 0.114f * p[0] + 0.587f * p[1] + 0.299f * p[2] : p[0];
	}
	box3(grey, tmp, w, h, 1.0f / 9);	/* blurred twice */
	box3(tmp, grey, w, h, 1.0f / 9);

	float top = 0;
	for (int y = 1; y < h - 1; y++) {
		for (int x = 1; x < w - 1; x++) {
			const float *g = grey + y * w + x;
			float dx = (g[-w + 1] + 2 * g[1] + g[w + 1]) - (g[-w - 1] + 2 * g[-1] + g[w - 1]);
			float dy = (g[w - 1] + 2 * g[w] + g[w + 1]) - (g[-w - 1] + 2 * g[-w] + g[-w + 1]);
			int i = y * w + x;
			gx[i] = dx;
			gy[i] = dy;
			mag[i] = sqrtf(dx * dx + dy * dy);
			if (mag[i] > top) {
				top = mag[i];
			}
		}
	}

	/* Thin edges: strong enough and the largest across the edge. */
	float threshold = fmaxf(0.2f * top, 20.0f);
	int *edges = malloc(sizeof(int) * n), nedges = 0;
	for (int y = 2; y < h - 2; y++) {
		for (int x = 2; x < w - 2; x++) {
			int i = y * w + x;
			if (mag[i] < threshold) {
				continue;
			}
			int sx = (int) lroundf(gx[i] / mag[i]), sy = (int) lroundf(gy[i] / mag[i]);
			int k = sy * w + sx;
			if (mag[i] >= mag[i + k] && mag[i] > mag[i - k]) {
				edges[nedges++] = i;
			}
		}
	}

	/* Each edge point votes for the centres on its gradient line, both ways. */
	int shorter = w < h ? w : h;
	int rmin = shorter / 40 > 4 ? shorter / 40 : 4, rmax = shorter / 4;
	float *acc = calloc(n, sizeof(float));
	for (int e = 0; e < nedges; e++) {
		int i = edges[e], x = i % w, y = i / w;
		float ux = gx[i] / mag[i], uy = gy[i] / mag[i];
		for (int r = rmin; r <= rmax; r++) {
			for (int sign = -1; sign <= 1; sign += 2) {
				int cx = (int) lroundf(x + sign * ux * r), cy = (int) lroundf(y + sign * uy * r);
				if (cx >= 0 && cx < w && cy >= 0 && cy < h) {
					acc[cy * w + cx]++;
				}
			}
		}
	}

	/* Centres: local peaks of the 3x3 vote sums, most votes first. */
	float *sum = malloc(sizeof(float) * n);
	box3(acc, sum, w, h, 1);
	int ncentres = 0, room = 256, least = (int) (2.5 * rmin);
	centre *centres = malloc(sizeof(centre) * room);
	for (int y = 2; y < h - 2; y++) {
		for (int x = 2; x < w - 2; x++) {
			int i = y * w + x;
			float v = sum[i];
			if (v < least || v < sum[i - 1] || v < sum[i - w] || v < sum[i - w - 1] || v < sum[i - w + 1]
					|| v <= sum[i + 1] || v <= sum[i + w] || v <= sum[i + w - 1] || v <= sum[i + w + 1]) {
				continue;
			}
			if (ncentres == room) {
				room *= 2;
				centres = realloc(centres, sizeof(centre) * room);
			}
			centres[ncentres].votes = v;
			centres[ncentres].x = x;
			centres[ncentres].y = y;
			ncentres++;
		}
	}
	qsort(centres, ncentres, sizeof(centre), by_votes);

	/* Per centre, the radius most edge points lie on (their gradient pointing along the radius). */
	double *found = malloc(sizeof(double) * 3 * (ncentres + 1));
	int nfound = 0;
	int *hist = malloc(sizeof(int) * (rmax + 2));
	for (int c = 0; c < ncentres; c++) {
		double cx = centres[c].x, cy = centres[c].y;
		int taken = 0;
		for (int f = 0; f < nfound && !taken; f++) {
			taken = hypot(cx - found[f * 3], cy - found[f * 3 + 1]) < found[f * 3 + 2];
		}
		if (taken) {
			continue;
		}
		memset(hist, 0, sizeof(int) * (rmax + 2));
		for (int e = 0; e < nedges; e++) {
			int i = edges[e];
			double dx = i % w - cx, dy = i / w - cy, d = hypot(dx, dy);
			int r = (int) lround(d);
			if (r >= rmin && r <= rmax && fabs(dx * gx[i] + dy * gy[i]) > 0.8 * d * mag[i]) {
				hist[r]++;
			}
		}
		int best = 0;
		double score = 0;
		for (int r = rmin + 1; r < rmax; r++) {
			double s = (hist[r - 1] + hist[r] + hist[r + 1]) / (double) r;
			if (s > score) {
				score = s;
				best = r;
			}
		}
		/* Enough of the circle's rim (an 8-connected rim has about 5.7 r points) must be there. */
		if (best == 0 || score < 2.2) {
			continue;
		}
		double total = 0;
		int on = 0;
		for (int e = 0; e < nedges; e++) {
			int i = edges[e];
			double d = hypot(i % w - cx, i / w - cy);
			if (fabs(d - best) <= 1.5) {
				total += d;
				on++;
			}
		}
		found[nfound * 3] = cx;
		found[nfound * 3 + 1] = cy;
		found[nfound * 3 + 2] = total / on;
		nfound++;
	}
	free(grey);
	free(tmp);
	free(gx);
	free(gy);
	free(mag);
	free(edges);
	free(acc);
	free(sum);
	free(centres);
	free(hist);
	*count = nfound;
	return found;
}

JNIEXPORT jdoubleArray JNICALL
Java_norririo_maruta_data_CCoordMakeAuto_circleInfoFromJNI(
	JNIEnv *env, jobject thiz, jstring mask,
	jint sX1Zahyou, jint sY1Zahyou, jint sZKijun1Zahyou,
	jint sX2Zahyou, jint sY2Zahyou, jint sZKijun2Zahyou,
	jint sFlagCircleComp, jint nAverageSize, jint nMaxSize,
	jint nCompareTolerance, jint nMatchTolerance, jint nOptionFlag)
{
	return empty_result(env);
}

JNIEXPORT jdoubleArray JNICALL
Java_norririo_maruta_data_CCoordMakeAuto_circleInfoFromJNIMat2(
	JNIEnv *env, jobject thiz, jlong jni_mat1, jlong jni_mat2,
	jint sX1Zahyou, jint sY1Zahyou, jint sZKijun1Zahyou,
	jint sX2Zahyou, jint sY2Zahyou, jint sZKijun2Zahyou,
	jint sFlagCircleComp, jint nAverageSize, jint nMaxSize,
	jint nCompareTolerance, jint nMatchTolerance, jint nBlockPaste,
	jint nHoughResultSamp1, jint nHoughResultSamp2, jint nHoughResultSamp3,
	jint nOptionFlag)
{
	return empty_result(env);
}

JNIEXPORT jdoubleArray JNICALL
Java_norririo_maruta_deepleaning_CDeepLbase_yolov3FromJNI(
	JNIEnv *env, jobject thiz, jlong inputImage, jstring tempFileName,
	jstring aname, jstring cfg, jstring weight)
{
	jclass cls = (*env)->FindClass(env, "org/opencv/core/Mat");
	jobject mat = (*env)->CallStaticObjectMethod(env, cls,
		(*env)->GetStaticMethodID(env, cls, "at", "(J)Lorg/opencv/core/Mat;"), inputImage);
	if (mat == NULL) {
		return empty_result(env);
	}
	int rows = (*env)->CallIntMethod(env, mat, (*env)->GetMethodID(env, cls, "rows", "()I"));
	int cols = (*env)->CallIntMethod(env, mat, (*env)->GetMethodID(env, cls, "cols", "()I"));
	int channels = (*env)->CallIntMethod(env, mat, (*env)->GetMethodID(env, cls, "channels", "()I"));
	jbyteArray data = (jbyteArray) (*env)->CallObjectMethod(env, mat,
		(*env)->GetMethodID(env, cls, "data", "()[B"));
	if (rows < 3 || cols < 3 || channels < 1
			|| (*env)->GetArrayLength(env, data) < (jsize) rows * cols * channels) {
		return empty_result(env);
	}
	jbyte *pixels = (*env)->GetByteArrayElements(env, data, NULL);
	int count = 0;
	double *found = find_circles((const unsigned char *) pixels, rows, cols, channels, &count);
	(*env)->ReleaseByteArrayElements(env, data, pixels, JNI_ABORT);
	jdoubleArray result = (*env)->NewDoubleArray(env, count * 3);
	(*env)->SetDoubleArrayRegion(env, result, 0, count * 3, found);
	free(found);
	return result;
}

JNIEXPORT jstring JNICALL
Java_zallavan_kensyuu_deepleaning_CDeepLBaseKenshuu_GetFukugouKey32(JNIEnv *env, jobject thiz)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_zallavan_kensyuu_deepleaning_CDeepLBaseKenshuu_GetFukugouKey16(JNIEnv *env, jobject thiz)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jboolean JNICALL
Java_zallavan_kensyuu_deepleaning_CDeepLBaseKenshuu_IsFirstCheck(JNIEnv *env, jobject thiz)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_zallavan_kensyuu_deepleaning_CDeepLBaseKenshuu_StockGakushuuFile(
	JNIEnv *env, jobject thiz, jbyteArray f_GakushuuData)
{
}
