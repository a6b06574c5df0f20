/*
 * Builds SVG markup that draws a user image under an Android Matrix transform, either alone inside
 * a given view box or beneath a product template's overlay image. Both public methods read the
 * nine matrix values and place the six affine ones in the argument order of the SVG matrix(a, b,
 * c, d, e, f) function. The template path also scales those values into template units and shifts
 * them by the first image region's position before stacking the template image on top. Each result
 * is logged and returned, and nothing is kept between calls.
 */
package com.zenvatia.printicularandroid.screen.cropping;

import android.graphics.Matrix;

import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplateImageRegion;
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplatePage;

import timber.log.Timber;

public final class SvgGenerator {

	/**
	 * Returns a standalone SVG whose view box is copied from viewBox and whose single image sits
	 * at the origin, sized imageWidth by imageHeight, carrying the matrix as its transform; lines
	 * end in \r\n.
	 */
	public String generateSvgForImage(ViewBox viewBox, Matrix matrix, int imageWidth, int imageHeight) {

        String imageUri = "hello2.jpg";
        // SVG matrix(a, b, c, d, e, f) takes scaleX, skewY, skewX, scaleY, transX, transY

        float[] values = new float[9];
        // getValues fills a row-major 3x3 array, and only the six affine entries are read, so any
        // perspective terms are dropped; an identity matrix comes out as "matrix(1.0, 0.0, 0.0,
        // 1.0, 0.0, 0.0)" because float concatenation prints a decimal point.
        matrix.getValues(values);

        String transformMatrixString = "matrix("
                + values[Matrix.MSCALE_X] + ", "
                + values[Matrix.MSKEW_Y]  + ", "
                + values[Matrix.MSKEW_X]  + ", "
                + values[Matrix.MSCALE_Y] + ", "
                + values[Matrix.MTRANS_X] + ", "
                + values[Matrix.MTRANS_Y] + ")";
        String svgString = "<svg xmlns=\"http://www.w3.org/2000/svg\" "
                + "xmlns:xlink=\"http://www.w3.org/1999/xlink\" "
                + "viewBox=\"" + viewBox.getMinX() + " " + viewBox.getMinY() + " "
                + viewBox.getWidth() + " " + viewBox.getHeight() + "\">\r\n"
                + "<g>\r\n"
                + "<image xlink:href=\"" + imageUri + "\" x=\"0\" y=\"0\" width=\"" + imageWidth + "\" height=\"" + imageHeight + "\" transform=\""
                + transformMatrixString + "\"/>\r\n"
                + "</g>\r\n"
                + "</svg>";

        Timber.i("CropSVG: \n" + svgString);

        return svgString;
	}

	/**
	 * Integer bounds written into the SVG viewBox attribute as "minX minY width height"; the
	 * no-argument constructor leaves all four at zero.
	 */
	public static class ViewBox {
		private int minX;
		private int minY;
		private int width;
		private int height;

		ViewBox() {
		}

		public ViewBox(int minX, int minY, int width, int height) {
			this.minX = minX;
			this.minY = minY;
			this.width = width;
			this.height = height;
		}

		int getMinX() {
			return minX;
		}

		void setMinX(int minX) {
			this.minX = minX;
		}

		int getMinY() {
			return minY;
		}

		void setMinY(int minY) {
			this.minY = minY;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}
	}

    /**
     * Produces a page-sized SVG whose view box is "0 0 width height" of the template page; the
     * user's image tag comes first and the template image second, stretched to the full page with
     * preserveAspectRatio none and pointer-events none so it covers the user's image. Only the
     * first image region is used, and an empty region list makes get(0) throw.
     */
    public String addImageToTemplateCoverSvg(ProductTemplatePage templatePage, Matrix matrix,
                                             double imageWidth, double imageHeight,
                                             double widthScale, double heightScale) {

        String imageTagString = generateImageTag(templatePage.getProductTemplateImageRegions().get(0),
                                                 matrix,
                                                 imageWidth, imageHeight,
                                                 widthScale, heightScale);
        String templateWidth = String.valueOf(templatePage.getWidth());
        String templateHeight = String.valueOf(templatePage.getHeight());
        // String.valueOf turns a null URL into the text "null" rather than failing.
        String templateUrl = String.valueOf(templatePage.getProductTemplateTemplates().getUrl());

        // The template image is drawn over the user's image
        String svgString = "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"\n"
                + "width=\"100%\"\n"
                + "height=\"100%\"\n"
                + "viewBox=\"0 0 " + templateWidth + " " + templateHeight + "\">\n"
                + "<g>"
                + imageTagString
                + "<image\n"
                + "x=\"0\"\n"
                + "y=\"0\"\n"
                + "width=\"" + templateWidth + "\"\n"
                + "height=\"" + templateHeight + "\"\n"
                + "xlink:href=\"" + templateUrl + "\"\n"
                + "preserveAspectRatio=\"none\"\n"
                + "style=\"pointer-events: none;\"\n"
                + "></image>\n"
                + "</g>\n"
                + "</svg>";


        Timber.i("TemplateSVG: \n" + svgString);

        return svgString;
    }

    /**
     * Returns one image tag whose transform is the crop matrix mapped into template coordinates.
     */
    private String generateImageTag(ProductTemplateImageRegion imageRegion, Matrix matrix,
                                    double imageWidth, double imageHeight,
                                    double widthScale, double heightScale) {

        // Scale the matrix to template space and offset it by the image region's position
        float[] values = new float[9];
        matrix.getValues(values);

        // Entries that act on x (scale, skew and translation) are multiplied by widthScale and
        // those acting on y by heightScale, then the region offset is added; for example, scaleX
        // 0.5 and transX 10 with widthScale 2 and region x 100 give scale 1.0 and translate 10 * 2
        // + 100 = 120.
        double scaleX = values[Matrix.MSCALE_X] * widthScale;
        double skewY = values[Matrix.MSKEW_Y] * heightScale;
        double skewX = values[Matrix.MSKEW_X] * widthScale;
        double scaleY = values[Matrix.MSCALE_Y] * heightScale;
        double translateX = values[Matrix.MTRANS_X] * widthScale
                            + imageRegion.getX();
        double translateY = values[Matrix.MTRANS_Y] * heightScale
                            + imageRegion.getY();
        String transformMatrixString = "matrix("
                                       + scaleX + ", " // X scale
                                       + skewY + ", " // Y skew x=y
                                       + skewX + ", " // X skew y=x
                                       + scaleY + ", " // Y scale
                                       + translateX + ", " // X translate
                                       + translateY + ")"; // Y translate

        String imageUri = "hello2.jpg";
        // Width and height are doubles, so they print with a decimal part, such as 800.0.
        String imageTagString = "<image xlink:href=\"" + imageUri + "\" "
                + "x=\"0\" "
                + "y=\"0\" "
                + "width=\"" + imageWidth + "\" "
                + "height=\"" + imageHeight + "\" "
                + "transform=\"" + transformMatrixString + "\"/>\r\n";

        return imageTagString;
    }
}
