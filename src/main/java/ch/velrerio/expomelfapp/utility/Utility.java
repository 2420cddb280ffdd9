package ch.velrerio.expomelfapp.utility;

import ch.velrerio.expomelfapp.data.ExpoMELFMagFieldCalibratedData;
import ch.velrerio.expomelfapp.data.ExpoMELFMagFieldRawData;
import ch.velrerio.expomelfapp.data.FloatPair;

import com.github.mikephil.charting.data.Entry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * This is a class providing some general 'utility' functions such as converting data types
 */
public class Utility {

    /**
     * Debug tag
     */
    private static final String TAG = "Utility";

    /**
     * Converts a byte Array to a Date object TODO: HARDCODED YEAR (2000)
     */
    public static Date byteArrayToDate(byte[] data){
        // Starts as the current time, so this value is returned when parsing fails.
        Date date = new Date();

        // Conversion from byte array to int array
        int[] dateInt = new int[data.length];
        for(int i = 0; i < data.length; i++){
            // Bytes are signed, so a byte above 127 becomes a negative int here.
            dateInt[i] = data[i];
        }

        // + 2000 (year is stored as 20XX)
        dateInt[0] = dateInt[0] + 2000;

        try {
            // Converting int array to string
            String s = Arrays.toString(dateInt);

            // Parsing string to a date Object
            SimpleDateFormat textDate = new SimpleDateFormat("[yyyy,MM,dd,HH,mm,ss]");
            // The pattern expects exactly six values in this order: year offset from 2000, month,
            // day, hour, minute, second.
            date = textDate.parse(s);

        } catch (Exception e) {
            // Don't handle the exception but print stack trace
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Converts a byte array version number used in the firmware to a well-formated string
     */
    public static String fwVersionByteArrToString(byte[] data){
        String fwVersionString = "";
        // Example: {1, 2, 200} gives "1.2.200". The & 0xff keeps 200 from printing as -56. An
        // empty array gives an empty string.
        for(int i = 0; i < data.length; i++){
            // Converted to unsigned integer (unsigned byte actually)
            if(i < (data.length-1)){
                fwVersionString += (data[i] & 0xff) + ".";
            } else {
                fwVersionString += (data[i] & 0xff);
            }
        }

        return fwVersionString;
    }

    /**
     * Converts a byte Array to a Integer
     */
    public static int bytesToInt(byte[] byteArr, ByteOrder byteOrder) {
        // Reads only the first four bytes. Extra bytes are ignored, and fewer than four throws
        // IndexOutOfBoundsException.
        return ByteBuffer.wrap(byteArr).order(byteOrder).getInt(0);
    }

    /**
     * Converts an integer to a byte Array
     */
    public static byte[] intToByteArray(int data, ByteOrder byteOrder){
        ByteBuffer byteBuffer = ByteBuffer.allocate(4).order(byteOrder);
        byteBuffer.putInt(data);

        return byteBuffer.array();
    }

    /**
     * Converts an short to a byte Array
     */
    public static byte[] shortToByteArray(short data, ByteOrder byteOrder){
        ByteBuffer byteBuffer = ByteBuffer.allocate(2).order(byteOrder);
        byteBuffer.putShort(data);

        return byteBuffer.array();
    }

    /**
     * Copies size bytes starting at fromIndex out of the buffer, or returns null if size is not positive
     */
    public static byte[] subByteArray(ByteBuffer byteBuffer,int fromIndex, int size){
        // Absolute get() leaves the buffer's position unchanged. Reading past its limit throws.
        if(size>0) {
            byte[] bArr = new byte[size];
            for(int i = 0; i < size; i++){
                bArr[i] = byteBuffer.get(fromIndex + i);
            }
            return bArr;
        }

        return null;
    }

    /**
     * Converts a byte array to a float array list
     */
    public static ArrayList<Float> byteArrayToFloatArray(byte[] byteArr, int step, int gain, boolean removeOffset){
        ArrayList<Float> result = new ArrayList<>();

        // The array length must be a multiple of step, or the inner loop reads past the end.
        for(int i = 0; i < byteArr.length; i+=step){
            float temp = 0;

            for(int offset = 0; offset < step; offset++){
                // Combines each group big-endian and unsigned. Example with step 2: 0x12, 0x34
                // gives 0x1234 = 4660.
                temp += (float) ((long) (byteArr[i+offset] & 0xff) << (8 * (step-1-offset)));
            }

            if(removeOffset){
                // Subtracts half the value range so the midpoint becomes zero. Example with step
                // 2: 65536 / 2 = 32768, so 0x8000 maps to 0.
                temp = (float) (temp - (Math.pow(2, step*8)/2)); // Remove DC component
            }

            // Float division, so a gain of 0 yields Infinity or NaN instead of throwing.
            float tempGain = temp/gain;

            result.add(tempGain);
        }

        return result;
    }

    /**
     * Rearranges calibration data arraylist to perform matrix multiplication
     */
    public static ArrayList<Float> rearrangeCalibrationArrayList(ArrayList<Float> arrayListToRearrange){
        ArrayList<Float> result = new ArrayList<>();

        // Any size other than 12 returns an empty list.
        if(arrayListToRearrange.size() == 12){
            for(int i = 0; i < 4; i++){
                int offSetFactor = 4;
                for(int y = 0; y < 12; y+=offSetFactor){
                    // Reorders a row-major 3x4 list column by column, giving indices 0,4,8, 1,5,9,
                    // 2,6,10, 3,7,11.
                    result.add(arrayListToRearrange.get(i + y));
                }
            }
        }

        return result;
    }

    /**
     * Transforms a byte buffer to integer array (for positive(!) integer data)
     */
    public static Integer[] byteBufferToIntegerArrayWithOffset(ByteBuffer byteBuffer, int step, int offset){
        if(step == 2) {
            // Counts the elements written between offset and the current position, so call this
            // before flip().
            int size = (byteBuffer.position()-offset)/step;
            Integer[] result = new Integer[size];

            for(int i = offset; i < offset+size; i++){
                // getShort is signed, so values of 0x8000 and above come out negative. Hence
                // positive data only.
                result[i-offset] = (int) byteBuffer.getShort((i*step)-offset);
            }
            return result;

        } else if (step == 4){
            int size = (byteBuffer.position()-offset)/step;
            Integer[] result = new Integer[size];

            for(int i = offset; i < offset+size; i++){
                result[i-offset] = byteBuffer.getInt(offset+(i-offset)*step);
            }
            return result;
        } else {
            // Only steps of 2 and 4 are supported. Any other step returns null.
            return null;
        }
    }

    /**
     * Transforms a byte buffer to integer array (for positive(!) integer data)
     */
    public static Integer[] byteBufferToIntegerArray(ByteBuffer byteBuffer, int step){
        if(step == 2) {
            // position() is taken as the number of bytes written, so call this before flip().
            // Absolute reads leave the position unchanged.
            int size = byteBuffer.position()/step;
            Integer[] result = new Integer[size];

            for(int i = 0; i < size; i++){
                // getShort is signed and uses the buffer's own byte order. Values of 0x8000 and
                // above come out negative.
                result[i] = (int) byteBuffer.getShort(i*step);
            }
            return result;

        } else if (step == 4){
            int size = byteBuffer.position()/step;
            Integer[] result = new Integer[size];

            for(int i = 0; i < size; i++){
                result[i] = byteBuffer.getInt(i*step);
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Turns byte array into int Array
     */
    public static int[] byteArrayToIntArray(byte[] byteArray, ByteOrder byteOrder){
        // An IntBuffer view has no accessible backing array, so copy its content
        IntBuffer intBuffer = ByteBuffer.wrap(byteArray).order(byteOrder).asIntBuffer();
        // Trailing bytes that don't fill a whole int are dropped. Example: 10 bytes give 2 ints.
        int[] result = new int[intBuffer.remaining()];
        intBuffer.get(result);
        return result;
    }

    /**
     * Converts short array to byte Array
     */
    public static byte[] shortArrayToByteArray(short[] shortArr,ByteOrder byteOrder){
        ByteBuffer byteBuffer = ByteBuffer.allocate(2*shortArr.length);
        // The order must be set before asShortBuffer(), because the view takes the buffer's order
        // when it is created.
        byteBuffer.order(byteOrder);
        byteBuffer.asShortBuffer().put(shortArr);
        return byteBuffer.array();
    }

    /**
     * Converts int array to byte Array
     */
    public static byte[] intArrayToByteArray(int[] intArr, ByteOrder byteOrder){
        ByteBuffer byteBuffer = ByteBuffer.allocate(4*intArr.length);
        // The order must be set before asIntBuffer(), because the view takes the buffer's order
        // when it is created.
        byteBuffer.order(byteOrder);
        byteBuffer.asIntBuffer().put(intArr);
        return byteBuffer.array();
    }

    /**
     * Converts string to int array
     */
    public static int[] stringToIntArray(String data, int group){
        // Characters that don't fill a whole group are dropped. Example: "12345" with group 2
        // gives {12, 34}. A non-digit group throws NumberFormatException.
        int[] result = new int[data.length()/group];

        for(int i = 0; i < (data.length()/group); i++){
            result[i] = Integer.parseInt(data.substring((i*group),(i*group+group)));
        }

        return result;
    }

    /**
     * Converts integer Mag field data to float Mag field data
     */
    public static ExpoMELFMagFieldCalibratedData integerMagFieldDataToFloatMagFieldData( ExpoMELFMagFieldRawData expoMELFMagFieldRawData){
        // Only converts the element type. No calibration is applied to the values.
        ExpoMELFMagFieldCalibratedData expoMELFMagFieldCalibratedData = new ExpoMELFMagFieldCalibratedData();

        expoMELFMagFieldCalibratedData.xAxis = integerArrayListToFloatArrayList(expoMELFMagFieldRawData.xAxis);
        expoMELFMagFieldCalibratedData.yAxis = integerArrayListToFloatArrayList(expoMELFMagFieldRawData.yAxis);
        expoMELFMagFieldCalibratedData.zAxis = integerArrayListToFloatArrayList(expoMELFMagFieldRawData.zAxis);

        return expoMELFMagFieldCalibratedData;
    }

    /**
     * Converts an integer arraylist into a float arraylist
     */
    public static ArrayList<Float> integerArrayListToFloatArrayList (ArrayList<Integer> integerArrayList){
        ArrayList<Float> floatArrayList = new ArrayList<>();

        for(int i = 0; i < integerArrayList.size(); i++){
            floatArrayList.add(Float.valueOf(integerArrayList.get(i)));
        }

        return floatArrayList;
    }

    /**
     * Converts coil data array to chart data array
     */
    public static ArrayList<Entry> expomELFTimeDomainArrayToChartArray(ArrayList<Float> expomELFTimeDomainArray, boolean subtractOffset, float measurementDurationMs){
        ArrayList<Entry> result = new ArrayList<>(); // this is our final data set

        float size = expomELFTimeDomainArray.size();
        float avgValue = 0.0f;

        if(subtractOffset) {
            // Calculate average of array
            for(int i = 0; i < size; i++){
                // Each sample is divided by size before summing. An empty list skips the loop, so
                // there is no division by zero.
                avgValue += expomELFTimeDomainArray.get(i) / size;
            }
        }

        for(int i = 0; i < size; i++){
            float value = expomELFTimeDomainArray.get(i);
            result.add(new Entry(i*(measurementDurationMs/Constants.EXPOM_SAMPLE_SIZE), value - avgValue));
        }

        return result;
    }

    /**
     * Converts frequency domain data array to chart data array
     */
    public static ArrayList<Entry> expomELFFreqDomainArrayToChartArray(ArrayList<Float> expomELFFreqDomainArray, int binWidth){
        ArrayList<Entry> result = new ArrayList<>(); // this is our final data set

        float size = expomELFFreqDomainArray.size();
        for(int i = 0; i < size; i++){
            float value = expomELFFreqDomainArray.get(i);
            // Each point's x is its index times binWidth.
            result.add(new Entry(i*binWidth, value ));
        }

        return result;
    }

    /**
     * Returns indexes of the largest values
     */
    public static ArrayList<Integer> getIndicesOfMaximumValuesInArrayList(ArrayList<Float> inputArray, int arrayindexFrom, int arrayindexTo, int nofMaximumValues){
        ArrayList<FloatPair> floatPairs  = new ArrayList<>();
        // Stays empty when the index bounds fail the check below.
        ArrayList<Integer> result =  new ArrayList<>();

        // Safety
        if(arrayindexFrom>=0 && arrayindexTo<=inputArray.size()) {

            // Generate an array with arrayindex and value pairs
            for (int i = arrayindexFrom; i < arrayindexTo; i++) {
                // arrayindexTo is exclusive.
                floatPairs.add(new FloatPair(i, inputArray.get(i)));
            }

            // Sorting it
            Collections.sort(floatPairs);

            // Getting the first values
            for (int i = 0; i < nofMaximumValues; i++) {
                // Takes the first entries in FloatPair's sort order. Asking for more than
                // arrayindexTo - arrayindexFrom throws IndexOutOfBoundsException.
                result.add(floatPairs.get(i).index);
            }

        }

        return result;
    }

    /**
     * Interpolates FFT Coefficients for every hundreds
     */
    public static ArrayList<ArrayList<Float>> interpolateFFTCorrCoefficients(ArrayList<ArrayList<Float>> fftCorrCoefficients){
        ArrayList<ArrayList<Float>> result = new ArrayList<>();
        result.add(new ArrayList<>());
        result.add(new ArrayList<>());
        result.add(new ArrayList<>());

        // Each axis gets 1000 interpolated values plus the copied last coefficient, 1001 in all.
        int size = 1000;

        for(int i = 0; i < size; i++){
            if (i < 100){
                // The first 100 positions are fixed at 1.0 rather than interpolated.
                result.get(0).add(1.0f);
                result.get(1).add(1.0f);
                result.get(2).add(1.0f);
            } else {
                // Example: i = 250 gives lowIndex 1, highIndex 2 and fraction (250 - 200) / 100 =
                // 0.5, halfway between coefficients 1 and 2. At i = 999 highIndex is 9, so each of
                // the three axes needs at least 10 coefficients.
                int lowIndex = ((i-100)/100);
                int highIndex = lowIndex + 1;
                int offset = i / 100;

                result.get(0).add(fftCorrCoefficients.get(0).get(lowIndex) + (((fftCorrCoefficients.get(0).get(highIndex) - fftCorrCoefficients.get(0).get(lowIndex)) * (i - offset * 100)) / 100.0f));
                result.get(1).add(fftCorrCoefficients.get(1).get(lowIndex) + (((fftCorrCoefficients.get(1).get(highIndex) - fftCorrCoefficients.get(1).get(lowIndex)) * (i - offset * 100)) / 100.0f));
                result.get(2).add(fftCorrCoefficients.get(2).get(lowIndex) + (((fftCorrCoefficients.get(2).get(highIndex) - fftCorrCoefficients.get(2).get(lowIndex)) * (i - offset * 100)) / 100.0f));

            }
        }

        // Copy last value. We assume that there are 10 coefficients
        result.get(0).add(fftCorrCoefficients.get(0).get(9));
        result.get(1).add(fftCorrCoefficients.get(1).get(9));
        result.get(2).add(fftCorrCoefficients.get(2).get(9));

        return result;
    }

}
