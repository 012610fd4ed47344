/*
 * Stand-in for the app's JNI library libnative-lib.so (its C/C++ source is not part of the
 * project; the real one runs OpenCV circle detection and a YOLOv3 network and unlocks the
 * maker's encrypted model files).
 *
 * This stand-in detects nothing and gives no key:
 *  - norririo.maruta.data.CCoordMakeAuto.circleInfoFromJNI / circleInfoFromJNIMat2 and
 *    norririo.maruta.deepleaning.CDeepLbase.yolov3FromJNI return an empty double[]
 *    (the callers read it as x, y, radius triples, so no circle is found);
 *  - zallavan.kensyuu.deepleaning.CDeepLBaseKenshuu.IsFirstCheck returns false (the caller then
 *    skips loading the model), GetFukugouKey32 / GetFukugouKey16 return "" (no key, nothing is
 *    decoded) and StockGakushuuFile keeps nothing.
 *
 * Built by the pom with gcc and the JDK's JNI headers into target/native/libnative-lib.so.
 */
#include <jni.h>

static jdoubleArray empty_result(JNIEnv *env)
{
	return (*env)->NewDoubleArray(env, 0);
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
	return empty_result(env);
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
