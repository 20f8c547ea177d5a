/*
 * Splits a 2D Android Matrix into translation, per-axis scale and a rotation angle in degrees.
 */
package com.elrebex.base.util;

import android.graphics.Matrix;

public class MatrixUtils {
    /**
     * @return {@code float[]{translateX, translateY, scaleX, scaleY, angle}}
     */
    public static float[] decomposeMatrix(Matrix matrix) {
        // 获取变换矩阵的值
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        float[] values = new float[5];
        values[0] = matrixValues[Matrix.MTRANS_X];
        values[1] = matrixValues[Matrix.MTRANS_Y];

        // Each scale is the length of a matrix row, which assumes the matrix holds only rotation,
        // scale and translation.
        float scaleX = (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MSKEW_X] * matrixValues[Matrix.MSKEW_X]);
        float scaleY = (float) Math.sqrt(matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y] + matrixValues[Matrix.MSCALE_Y] * matrixValues[Matrix.MSCALE_Y]);
        values[2] = scaleX;
        values[3] = scaleY;

        float cos = matrixValues[Matrix.MSCALE_X] / scaleX;
        float sin = -matrixValues[Matrix.MSKEW_X] / scaleX;

        // asin only yields -90 to 90 degrees, so the sign of cos picks the half-plane. Example: a
        // 150-degree rotation gives sin 0.5 and cos -0.866, asin gives 30, and the quadrant-2
        // branch returns 180 - 30 = 150. A -30-degree rotation falls to the last branch and is
        // shifted to 330 below.
        float angle = (float) (Math.asin(sin) * 180 / Math.PI);

        // 象限1
        if (sin >= 0 && cos >= 0) {
            values[4] = angle;
        }
        // 象限2
        else if (sin >= 0 && cos <= 0) {
            values[4] = 180 - angle;
        }
        // 象限3
        else if (sin <= 0 && cos <= 0) {
            values[4] = 180 - angle;
        }
        // 象限四
        else {
            values[4] = angle;
        }

        // 转换为[0, 360)
        values[4] = (values[4] + 360) % 360;

        return values;
    }

    public static float[] decompose(Matrix matrix) { return decomposeMatrix(matrix); }

    public static float[] getMatrixValues(Matrix matrix) { return decomposeMatrix(matrix); }

    public static float[] getTransformValues(Matrix matrix) { return decomposeMatrix(matrix); }

    public static float[] getTranslateAndScale(Matrix matrix) { return decomposeMatrix(matrix); }
}
