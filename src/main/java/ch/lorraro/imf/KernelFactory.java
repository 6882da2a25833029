package ch.lorraro.imf;

import java.awt.image.Kernel;
import java.util.Random;

public class KernelFactory {

    /**
     * Create a square identity kernel.
     */
	public static Kernel createDefaultKernel(int size) {
		return createDefaultKernel(size, size);
	}	
	
    /**
     * Create an identity kernel: 1 at the center, 0 elsewhere.
     */
    public static Kernel createDefaultKernel(int width, int height) {
		float[] data = new float[width * height];
		// This is the center cell. For even sizes it is the lower-right of the four middle cells.
		// For 4x4, the index is 2*4+2=10.
		int index = (height/2) * width + width/2;
		data[index] = 1.0f;
		return new Kernel(width, height, data);
	}
    
    /**
     * Create a uniforme kernel data array.
     */
    public static float[] uniform(int width, int height) {
    	float[] data = new float[width*height];
    	float weight = 1.0f / (width*height);
    	for (int i=0; i < width*height; i++) data[i] = weight;
    	return data;
    }     

    /**
     * Scale kernel data in place so that its values sum to dest.
     * Data summing to 0 is returned unchanged.
     */
    public static float[] scaleTo(float[] data, float dest) {
    	float sum = 0;
        for (int i = 0; i < data.length; i++) sum += data[i];
        if (sum == 0) return data;
        for (int i = 0; i < data.length; i++) data[i] = data[i] * dest / sum;
        return data;
    }
    
    /**
     * Create a random kernel data array with values in [-1, 1).
     */
    public static float[] random(int width, int height, boolean symmetric) {
	    float[] data = new float[width * height];
		Random rand = new Random();
		if (symmetric) {
			for (int i = 0; i < Math.max(width, height); i++) {
				for (int j = 0; j <= i; j++) {
					// nextFloat gives [0,1), and nextInt(2)-1 adds -1 or 0, so each value lies in
					// [-1,1).
					float f = rand.nextFloat() + rand.nextInt(2) - 1;
					// Row j, column i and its mirror, row i, column j, where each lies inside a
					// non-square kernel.
					if (i < width && j < height)
						data[j * width + i] = f;
					if (j < width && i < height)
						data[i * width + j] = f;					
				}
			}
		}
		else
			for (int i = 0; i < data.length; i++)
				data[i] = rand.nextFloat() + rand.nextInt(2) - 1;
		return data;
    }
    
    /**
     * Separable Gaussian: the outer product of 1-D filters, renormalized so the values sum to 1.
     */
    public static float[] gauss(int width, int height) {
    	float[] data = new float[height * width];
    	float[] wdata = createGaussianBlurFilter(width);
    	float[] hdata = createGaussianBlurFilter(height);
    	float sum = 0;
    	for (int j = 0; j < height; j++)
    		for (int i = 0; i < width; i++) {
    			float val = wdata[i] * hdata[j];
    			data[j * width + i] = val;
    			sum += val;
    		}
    	for (int i = 0; i < height * width; i++)
    		data[i] /= sum;
		return data;
    }
    
    private static float[] createGaussianBlurFilter(int size) {
	    int range = (size - 1) / 2;
	    float[] data = new float[size];
	    // sigma is a third of the size. For size 3, sigma is 1 and the values before normalization
	    // are about 0.242, 0.399, 0.242.
	    float sigma = size / 3f;
	    float sigma22 = 2 * sigma * sigma;
	    float sqrt2pi = (float) Math.sqrt(2 * Math.PI);
	    float sum = 0;
	    // Both halves are filled from the ends inward. For odd sizes the center is counted twice
	    // in sum, and for even sizes the middle pair is assigned twice. Renormalization in gauss
	    // makes the final sum 1 either way.
	    for (int i = 0; i <= range; i++) {
	    	float x = i - range;
	        float val = 1/(sqrt2pi*sigma) * (float) Math.exp(-x*x/sigma22);
	        data[i] = val;
	        data[size-i-1] = val;
	        sum += 2*val;
	    }
	    for (int i = 0; i < data.length; i++)
	    	data[i] /= sum;
	    return data;
	}    

}
