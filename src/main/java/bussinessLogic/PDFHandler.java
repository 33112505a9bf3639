/*
 * Builds a printable PDF of a vehicle inspection report and writes it to the app's HOS album
 * folder on the device. CreatePDF reads the report, the active driver, the carrier client and the
 * vehicle profile from the shared singleton, then lays out the document top to bottom: a header, a
 * vehicle table, a symbol legend, defect grids for the tractor and up to three trailers, a
 * comments page, a condition checklist, three signature columns and, for the large variant, a
 * picture grid. While it draws each defect point it calls fillRemarks, which can append that
 * point's remark to the report's own driver, mechanic or other remark. Because the comments page
 * is drawn only after every grid, those appended remarks show up in the same PDF. The static
 * context and resources fields must be set before CreatePDF runs, since every label string and the
 * template name come from them.
 */
package bussinessLogic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.ContextCompat;

import apollo.hos.R;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.PictureFile;
import modelClasses.Report;
import modelClasses.VehicleCondition;
import modelClasses.dvir.DVIRDefectsStatus;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRFormType;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Stateless except for the two static Android handles below; all work happens in the static
 * CreatePDF call and its helper fillRemarks, so one class-level setup serves every report.
 */
public class PDFHandler {


    /**
     * Android context handed to Utils.getNameDVIR to resolve the template's display name; it must
     * be assigned before CreatePDF runs or that lookup receives null.
     */
    public static Context context;
    /**
     * Source of every localized label in the PDF; CreatePDF calls getString on it from its first
     * heading onward, so it must be assigned before the first call.
     */
    public static Resources resources;

    /**
     * Writes one inspection PDF and returns true once every section is added, or false when an
     * IOException or DocumentException is caught (the error is reported and the partial file is
     * left on disk). The type flag selects the small file name (false) or the large one (true);
     * only the large variant adds a picture page, and only the small variant lets fillRemarks grow
     * the report's remarks. Progress and needCarrierSignature are passed on to fillRemarks, name
     * is the fallback driver name, formTemplate controls crane wording, trailer pages and the
     * Canada declaration, and trailers supplies trailer identity rows by position 0 to 2.
     */
    public static Boolean CreatePDF(boolean type, Report report, DVIRFormTemplate formTemplate, String name, int progress,
                                    DVIReviewer reviewer, DVIRFormType formType, boolean needCarrierSignature, List<Asset> trailers) {

        // Assigned from the album directory and the report's file name before any file work, so
        // the empty start value is never used to open a file.
        String path = "";
        // Created outside the try so the finally block can close it on every path; A4 sets the
        // page size for every page, including pages started later with newPage.
        Document document = new Document(PageSize.A4);
        try {

            // The active driver supplies the time zone, the home base address and the distance
            // unit used further down.
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();

            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            // When no client is loaded, the carrier name and address lines still print with their
            // labels and an empty value instead of failing.
            String carrierName = hosClient == null ? "" : hosClient.getCarrierName();
            String carrierAddress = hosClient == null ? "" : hosClient.getCarrierAddress();
            // Used only for the three certification timestamps near the end; the pattern gives a
            // 12-hour clock with an AM/PM marker and the zone name in parentheses, and Locale.US
            // keeps the month and marker text in English whatever the device language is.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
            // Fallback zone for the certification timestamps when no active driver is available.
            String timeZone = "US/Eastern";
            if (activeDriver != null){
                timeZone = activeDriver.TimeZone();
            }
            // The zone fixed here applies to every later dateFormat.format call; the header date
            // further down is formatted separately through Utils.formatDate.
            dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));

            // Font roles as used below: fontText (10 bold) for the carrier lines and section
            // headings, fontHeader (12 bold) for the title and the grid heading letters, fontText1
            // (8 normal) for data values and point labels, fontText3 (8 bold) for comment labels
            // and signature text, fontText2 (7 normal) for the subtitle and date, fontText4 (8
            // bold black) for gray table titles, fontText5 (10 normal) for the legend.
            Font fontText = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD);
            Font fontHeader = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
            Font fontText1 = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
            Font fontText3 = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);
            Font fontText2 = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.NORMAL);
            Font fontText4 = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD, BaseColor.BLACK);
            Font fontText5 = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);

            // type false picks the report's regular file name and true its large file name, so
            // both variants can exist side by side in the same folder.
            if (!type) {
                path = Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilename();
            } else {
                path = Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilenameLarge();
            }
            File myFile = new File(path);
            // Any earlier PDF at this path is removed and an empty file is created, so the output
            // for this report name is rebuilt from scratch on each call.
            if (myFile.exists()){
                myFile.delete();
            }
            myFile.createNewFile();
            // The writer has to be attached before open(); every add after open() streams into
            // this file until the finally block closes the document.
            PdfWriter.getInstance(document, new FileOutputStream(path));
            document.open();

            // creating title text
            String titleText = resources.getString(R.string.text_driver_vehicle_inspection).toUpperCase();
            // Crane forms get a different title here, different section wording below, and no
            // trailer pages at all.
            boolean isCrane = formTemplate.equals(DVIRFormTemplate.CRANE);

            if (isCrane) {
                titleText = resources.getString(R.string.crane_driver_vehicle_inspection).toUpperCase();
            }

            Paragraph title = new Paragraph(titleText, fontHeader);
            title.setAlignment(Paragraph.ALIGN_CENTER);

            // A blank paragraph before the title gives some top margin; the title and the small
            // centered subtitle follow, then an empty paragraph.
            document.add(new Paragraph(" "));
            String fdmaText = resources.getString(R.string.text_as_required).toUpperCase();
            Paragraph fdma = new Paragraph(fdmaText, fontText2);
            fdma.setAlignment(Paragraph.ALIGN_CENTER);

            document.add(title);
            document.add(fdma);
            document.add(new Paragraph(""));


            // The report timestamp is held in seconds and Date needs milliseconds, so it is
            // multiplied by 1000; for example 90 seconds becomes 90000 ms.
            long reportTimestamp = report.getTimestamp();
            reportTimestamp = reportTimestamp * 1000;

            Date date = new Date(reportTimestamp);
            // The header date is formatted by Utils.formatDate in the active driver's own zone,
            // not through dateFormat above.
            String dateT = resources.getString(R.string.text_date).toUpperCase() + ": " + Utils.formatDate(date, TimeZone.getTimeZone(activeDriver.TimeZone()));

            Paragraph paragraph1 = new Paragraph(dateT, fontText2);
            paragraph1.setAlignment(Paragraph.ALIGN_RIGHT);

            document.add(paragraph1);
            document.add(new Paragraph(" "));

            // Three empty phrases seed the reusable cells below; each cell gets its real text
            // through setPhrase just before it is added to a table.
            Phrase row = new Phrase("");
            Phrase row1 = new Phrase("");
            Phrase row2 = new Phrase("");
            // cellName is one borderless cell reused for every label row: its phrase and alignment
            // are reset before each addCell, because whatever was set last stays on the object and
            // carries into the next use.
            final PdfPCell cellName = new PdfPCell(row);
            cellName.setBorder(Rectangle.NO_BORDER);
            PdfPCell cellOdometer = new PdfPCell(row1);
            cellOdometer.setBorder(Rectangle.NO_BORDER);
            cellOdometer.setHorizontalAlignment(Element.ALIGN_CENTER);
            // cellTitle is the shared gray, centered, padded header cell used for every vehicle
            // and trailer column title.
            PdfPCell cellTitle = new PdfPCell(row2);
            cellTitle.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cellTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cellTitle.setPadding(5.0f);
            Phrase row3 = new Phrase("");
            // cellInfo is the shared padded, centered data cell used for every vehicle and trailer
            // value.
            PdfPCell cellInfo = new PdfPCell(row3);
            cellInfo.setPadding(5.0f);
            cellInfo.setHorizontalAlignment(Element.ALIGN_CENTER);


            // Two columns: carrier name on the left, inspection location on the right.
            PdfPTable carrierTable = new PdfPTable(2);

            String tmpCarrier = resources.getString(R.string.text_carrier_name).toUpperCase() + ": " + carrierName;
            Paragraph carrier = new Paragraph(tmpCarrier, fontText);

            String tmpLocation = resources.getString(R.string.text_location).toUpperCase() + ": " + report.getLocation();
            Paragraph location = new Paragraph(tmpLocation, fontText);

            // Alignment is set before the first add; the location add below switches cellName to
            // right alignment, which is why later uses reset it to left.
            cellName.setBorder(Rectangle.NO_BORDER);
            cellName.setHorizontalAlignment(Element.ALIGN_LEFT);
            cellName.setPhrase(carrier);
            carrierTable.addCell(cellName);

            // The same cell object is rewritten for the second column, so the carrier cell must
            // already be added before its phrase is replaced.
            cellName.setPhrase(location);
            cellName.setHorizontalAlignment(Element.ALIGN_RIGHT);
            carrierTable.addCell(cellName);
            carrierTable.setHorizontalAlignment(Element.ALIGN_LEFT);
            carrierTable.setWidthPercentage(100);


            document.add(carrierTable);
            // The address, home base, form type and template lines each go in their own one-column
            // table so each sits on its own full row.
            PdfPTable carrierAddressTable = new PdfPTable(1);

            String tmpAddress = resources.getString(R.string.text_carrier_address).toUpperCase() + ": " + carrierAddress;
            Paragraph address = new Paragraph(tmpAddress, fontText);

            cellName.setPhrase(address);
            // The border and left alignment are reapplied because cellName still holds the right
            // alignment from the location cell.
            cellName.setBorder(Rectangle.NO_BORDER);
            cellName.setHorizontalAlignment(Element.ALIGN_LEFT);

            carrierAddressTable.addCell(cellName);
            carrierAddressTable.setHorizontalAlignment(Element.ALIGN_LEFT);

            document.add(carrierAddressTable);

            PdfPTable homeBaseTable = new PdfPTable(1);

            // The home base address comes from the active driver's home base record.
            String tmpHomebase = resources.getString(R.string.text_home_base_address).toUpperCase() + ": " + activeDriver.getHomeBase().getHomeBaseAddress();
            Paragraph homebase = new Paragraph(tmpHomebase, fontText);

            cellName.setPhrase(homebase);
            cellName.setBorder(Rectangle.NO_BORDER);
            cellName.setHorizontalAlignment(Element.ALIGN_LEFT);

            homeBaseTable.addCell(cellName);
            homeBaseTable.setHorizontalAlignment(Element.ALIGN_LEFT);

            document.add(homeBaseTable);

            PdfPTable typeFormTable = new PdfPTable(1);

            // The form type value is passed as a format argument into the localized label, and the
            // whole result is then upper-cased.
            String tmpType = resources.getString(R.string.text_type_form, formType.getValue()).toUpperCase();
            Paragraph type1 = new Paragraph(tmpType, fontText);

            cellName.setPhrase(type1);
            cellName.setBorder(Rectangle.NO_BORDER);
            cellName.setHorizontalAlignment(Element.ALIGN_LEFT);

            typeFormTable.addCell(cellName);
            typeFormTable.setHorizontalAlignment(Element.ALIGN_LEFT);

            document.add(typeFormTable);

            PdfPTable templateTable = new PdfPTable(1);

            // The template's display name comes from Utils using the static context, then is
            // inserted into the template label.
            String templateName = Utils.getNameDVIR(formTemplate, context);
            String templateText = resources.getString(R.string.text_template_form, templateName).toUpperCase();
            Paragraph templateParagraph = new Paragraph(templateText, fontText);

            cellName.setPhrase(templateParagraph);
            cellName.setBorder(Rectangle.NO_BORDER);
            cellName.setHorizontalAlignment(Element.ALIGN_LEFT);

            templateTable.addCell(cellName);
            templateTable.setHorizontalAlignment(Element.ALIGN_LEFT);

            document.add(templateTable);

            // One-column table holding only the centered vehicle (or crane) information heading.
            PdfPTable vehicleTable = new PdfPTable(1);

            document.add(new Paragraph(" "));

            String infoText = resources.getString(R.string.text_vehicle_information).toUpperCase();
            // Same crane test as the title, so both the title and this heading switch wording
            // together.
            boolean isCraneInformation = formTemplate.equals(DVIRFormTemplate.CRANE);
            if (isCraneInformation) {
                infoText = resources.getString(R.string.crane_information_upper).toUpperCase();
            }

            Paragraph infoParagraph = new Paragraph(infoText, fontText);

            cellName.setPhrase(infoParagraph);
            cellName.setBorder(Rectangle.NO_BORDER);
            // cellName keeps this center alignment afterwards; the trailer information headings
            // later reuse cellName without resetting it, so they print centered too.
            cellName.setHorizontalAlignment(Element.ALIGN_CENTER);

            vehicleTable.addCell(cellName);
            document.add(vehicleTable);

            // Five equal columns: four fixed vehicle titles plus the odometer title, followed by
            // exactly five data cells in the same order, which fills one header row and one data
            // row.
            PdfPTable vehicleTable1 = new PdfPTable(5);
            vehicleTable1.setSpacingBefore(5);
            vehicleTable1.setSpacingAfter(5);
            vehicleTable1.setWidthPercentage(100.0f);

            String text1= resources.getString(R.string.text_vehicle_number).toUpperCase();
            cellTitle.setPhrase(new Paragraph(text1, fontText4));
            vehicleTable1.addCell(cellTitle);
            String text2= resources.getString(R.string.text_vehicle_vin).toUpperCase();
            cellTitle.setPhrase(new Paragraph(text2, fontText4));
            vehicleTable1.addCell(cellTitle);
            String text3= resources.getString(R.string.text_vehicle_plate).toUpperCase();
            cellTitle.setPhrase(new Paragraph(text3, fontText4));
            vehicleTable1.addCell(cellTitle);
            String text4= resources.getString(R.string.text_vehicle_register).toUpperCase();
            cellTitle.setPhrase(new Paragraph(text4, fontText4));
            vehicleTable1.addCell(cellTitle);

            // Picks the unit word printed after the odometer title; the odometer value itself is
            // printed as stored, with no conversion.
            String distanceText = "";
            // distance unit code 1 means miles
            if(MySingleton.getInstance().getActiveDriver().getDistanceUnitCode() != 1){
                distanceText = resources.getString(R.string.text_km).toUpperCase();
            } else{
                distanceText = resources.getString(R.string.text_miles).toUpperCase();
            }

            String text5= resources.getString(R.string.text_odometer).toUpperCase() + " " + distanceText;
            cellTitle.setPhrase(new Paragraph(text5, fontText4));
            vehicleTable1.addCell(cellTitle);

            // Number, VIN, plate and registration all come from the vehicle profile in the
            // singleton, not from the report.
            String number = MySingleton.getInstance().getVehicleProfile().getTractorNumber();
            cellInfo.setPhrase(new Paragraph(number, fontText1));
            vehicleTable1.addCell(cellInfo);
            // Dashes are stripped from the VIN before printing; for example "1AB-23-CD" prints as
            // "1AB23CD".
            String vin = MySingleton.getInstance().getVehicleProfile().getTractorVin().replace("-","");
            cellInfo.setPhrase(new Paragraph(vin, fontText1));
            vehicleTable1.addCell(cellInfo);
            String plate = MySingleton.getInstance().getVehicleProfile().getTractorLicensePlate();
            cellInfo.setPhrase(new Paragraph(plate, fontText1));
            vehicleTable1.addCell(cellInfo);
            String register = MySingleton.getInstance().getVehicleProfile().getTractorRegistration();
            cellInfo.setPhrase(new Paragraph(register, fontText1));
            vehicleTable1.addCell(cellInfo);
            // The fifth data cell, under the odometer title, is the report's own odometer text.
            String odometer = report.getOdometer();
            cellInfo.setPhrase(new Paragraph(odometer, fontText1));
            vehicleTable1.addCell(cellInfo);

            document.add(vehicleTable1);

            document.add(new Paragraph(" "));


            // The tractor list plus trailer lists at indices 0, 1 and 2; a trailer list that comes
            // back null skips that trailer's page later on.
            List<InspectionElement> reportTractor = report.getVehicleInspectionDataElements();
            List<InspectionElement> reportTrailer1 = report.getTrailerInspectionDataElements(0);
            List<InspectionElement> reportTrailer2 = report.getTrailerInspectionDataElements(1);
            List<InspectionElement> reportTrailer3 = report.getTrailerInspectionDataElements(2);


            // Each status icon goes from drawable to Bitmap to PNG bytes to an iText Image; the
            // quality argument of 100 has no effect for PNG, which Android always encodes
            // losslessly.
            Bitmap icon = ((BitmapDrawable)ContextCompat.getDrawable(MyApplication.GetAppContext(), R.drawable.defect_error_red)).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            Bitmap icon1 = ((BitmapDrawable)ContextCompat.getDrawable(MyApplication.GetAppContext(), R.drawable.defect_ok_green)).getBitmap();
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            icon1.compress(Bitmap.CompressFormat.PNG, 100, stream1);
            byte[] byteArray1 = stream1.toByteArray();

            Bitmap icon2 = ((BitmapDrawable)ContextCompat.getDrawable(MyApplication.GetAppContext(), R.drawable.defect_not_need_repair_yellow)).getBitmap();
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            icon2.compress(Bitmap.CompressFormat.PNG, 100, stream2);
            byte[] byteArray2 = stream2.toByteArray();

            Bitmap icon3 = ((BitmapDrawable)ContextCompat.getDrawable(MyApplication.GetAppContext(), R.drawable.defect_not_selected)).getBitmap();
            ByteArrayOutputStream stream3 = new ByteArrayOutputStream();
            icon3.compress(Bitmap.CompressFormat.PNG, 100, stream3);
            byte[] byteArray3= stream3.toByteArray();

            Bitmap icon4 = ((BitmapDrawable)ContextCompat.getDrawable(MyApplication.GetAppContext(), R.drawable.empty_image)).getBitmap();
            ByteArrayOutputStream stream4 = new ByteArrayOutputStream();
            icon4.compress(Bitmap.CompressFormat.PNG, 100, stream4);
            byte[] byteArray4= stream4.toByteArray();

            // Placeholder image for any signature whose file is missing.
            Image image4 = Image.getInstance(byteArray4);


            // Full-width outer table that carries the icon legend inside one right-aligned cell.
            PdfPTable symbolHeaderTable = new PdfPTable(1);
            symbolHeaderTable.setHorizontalAlignment(Element.ALIGN_LEFT);
            symbolHeaderTable.setWidthPercentage(100);

            // Legend labels in the order the icons are placed: repair made, repair not needed,
            // repair needed, not selected.
            String symText1 = resources.getString(R.string.text_repair_made).toUpperCase();
            String symText2 = resources.getString(R.string.text_repair_not_need).toUpperCase();
            String symText3 = resources.getString(R.string.text_repair_need).toUpperCase();
            String symText4 = resources.getString(R.string.text_not_selected).toUpperCase();

            Paragraph header1 = new Paragraph(symText1, fontText5);
            Paragraph header2 = new Paragraph(symText2, fontText5);
            Paragraph header3 = new Paragraph(symText3, fontText5);
            Paragraph header4 = new Paragraph(symText4, fontText5);


            // Four borderless, centered label cells, one after each icon in the legend.
            PdfPCell p1 = new PdfPCell(header1);
            p1.setBorder(Rectangle.NO_BORDER);
            p1.setHorizontalAlignment(Element.ALIGN_CENTER);
            PdfPCell p2 = new PdfPCell(header2);
            p2.setBorder(Rectangle.NO_BORDER);
            p2.setHorizontalAlignment(Element.ALIGN_CENTER);
            PdfPCell p3 = new PdfPCell(header3);
            p3.setBorder(Rectangle.NO_BORDER);
            p3.setHorizontalAlignment(Element.ALIGN_CENTER);
            PdfPCell p4 = new PdfPCell(header4);
            p4.setBorder(Rectangle.NO_BORDER);
            p4.setHorizontalAlignment(Element.ALIGN_CENTER);


            // Icon cells shared by the legend and every grid row: imageCell1 green for repair
            // made, imageCell2 yellow for repair not needed, imageCell red for repair needed or a
            // selected defect, imageCell3 for not selected.
            Image image1 = Image.getInstance(byteArray1);
            PdfPCell imageCell1 = new PdfPCell(image1);
            imageCell1.setBorder(Rectangle.NO_BORDER);
            imageCell1.setPadding(3);

            Image image2 = Image.getInstance(byteArray2);
            PdfPCell imageCell2 = new PdfPCell(image2);
            imageCell2.setBorder(Rectangle.NO_BORDER);
            imageCell2.setPadding(3);

            Image image = Image.getInstance(byteArray);
            PdfPCell imageCell = new PdfPCell(image);
            imageCell.setBorder(Rectangle.NO_BORDER);
            imageCell.setPadding(3);

            Image image3 = Image.getInstance(byteArray3);
            PdfPCell imageCell3 = new PdfPCell(image3);
            imageCell3.setBorder(Rectangle.NO_BORDER);
            imageCell3.setPadding(3);

            // Eight columns alternating a 22-point icon and an 85-point label; locked widths fix
            // the table at 4 × (22 + 85) = 428 points whatever the page width.
            PdfPTable headersSymbolTable = new PdfPTable(8);
            headersSymbolTable.setTotalWidth(new float[]{22, 85, 22, 85, 22, 85, 22, 85});
            headersSymbolTable.setLockedWidth(true);

            headersSymbolTable.addCell(imageCell1);
            headersSymbolTable.addCell(p1);
            headersSymbolTable.addCell(imageCell2);
            headersSymbolTable.addCell(p2);
            headersSymbolTable.addCell(imageCell);
            headersSymbolTable.addCell(p3);
            headersSymbolTable.addCell(imageCell3);
            headersSymbolTable.addCell(p4);

            // Nesting the fixed-width legend in a cell of a full-width table lets it sit inside
            // the page's full-width layout.
            PdfPCell headersSymbolCell = new PdfPCell();
            headersSymbolCell.setBorder(Rectangle.NO_BORDER);
            headersSymbolCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            headersSymbolCell.addElement(headersSymbolTable);

            symbolHeaderTable.addCell(headersSymbolCell);

            document.add(symbolHeaderTable);

            // Centered title line under the legend.
            PdfPTable symbolHeaderTitleTable = new PdfPTable(1);
            symbolHeaderTitleTable.setHorizontalAlignment(Element.ALIGN_LEFT);
            symbolHeaderTitleTable.setWidthPercentage(100);

            String headerTitle = resources.getString(R.string.text_symbols_dvir).toUpperCase();

            Paragraph headerSymbol = new Paragraph(headerTitle, fontText5);

            PdfPCell p6 = new PdfPCell();
            p6.setBorder(Rectangle.NO_BORDER);
            p6.setHorizontalAlignment(Element.ALIGN_CENTER);
            p6.setPhrase(headerSymbol);

            symbolHeaderTitleTable.addCell(p6);
            document.add(symbolHeaderTitleTable);

            // Declared once and reassigned for each point label or blank filler cell in all four
            // grid sections.
            PdfPCell cellInspectionInfo;

            // One block per tractor inspection element: an optional heading, a heading row of
            // column letters, then one row per defect index.
            for (InspectionElement element : reportTractor) {

                // A positive resource id gives a localized heading, ids -1 and -2 use the
                // element's own text, and any other id prints no heading while its defect rows
                // still print.
                if (element.getResourceId() > 0) {
                    document.add(new Paragraph("\n"));
                    String inspectionText = resources.getString(element.getResourceId()).toUpperCase();
                    document.add(new Paragraph(inspectionText));
                    document.add(new Paragraph(" "));
                } else if (element.getResourceId() == -1 || element.getResourceId() == -2) {
                    document.add(new Paragraph("\n"));
                    String inspectionText = element.getText().toUpperCase();
                    document.add(new Paragraph(inspectionText));
                    document.add(new Paragraph(" "));
                }

                // Rows needed is the larger of the minor and major list sizes; with 3 minor and 5
                // major defects there are 5 rows, and rows 3 and 4 get a blank left half.
                int numberRows = element.getMinorDefects().size() < element.getMajorDefects().size()
                        ? element.getMajorDefects().size() : element.getMinorDefects().size();

                // Two equal halves: minor defects on the left, major defects on the right.
                PdfPTable table = new PdfPTable(2);
                table.setWidthPercentage(100);

                // Heading letters " D", " M" and " O" plus an empty cell sit over the three icon
                // columns and the label column of the point rows below.
                Paragraph minorTitleParagraph = new Paragraph(" D", fontHeader);
                PdfPCell minorTitleCellName = new PdfPCell(minorTitleParagraph);
                minorTitleCellName.setBorder(Rectangle.NO_BORDER);

                Paragraph majorTitleParagraph = new Paragraph(" M", fontHeader);
                PdfPCell majorTitleCellName = new PdfPCell(majorTitleParagraph);
                majorTitleCellName.setBorder(Rectangle.NO_BORDER);

                Paragraph ookParagraph = new Paragraph(" O", fontHeader);
                PdfPCell ookCell = new PdfPCell(ookParagraph);
                ookCell.setBorder(Rectangle.NO_BORDER);

                Paragraph remarkParagraph = new Paragraph(" ", fontHeader);
                PdfPCell remarkCell = new PdfPCell(remarkParagraph);
                remarkCell.setBorder(Rectangle.NO_BORDER);

                // Column widths 22, 22, 22 and 180 (246 points in total, locked) match every point
                // row, so the letters line up over the icons.
                final PdfPTable tableSymbols = new PdfPTable(4);
                tableSymbols.setTotalWidth(new float[]{22, 22, 22, 180});
                tableSymbols.setLockedWidth(true);
                tableSymbols.addCell(minorTitleCellName);
                tableSymbols.addCell(majorTitleCellName);
                tableSymbols.addCell(ookCell);
                tableSymbols.addCell(remarkCell);

                // This one heading cell is used for both halves; a half with no defects gets a
                // blank borderless cell instead so the two-column row stays complete.
                PdfPCell minorCellSymbol = new PdfPCell(tableSymbols);
                minorCellSymbol.setBorder(Rectangle.NO_BORDER);
                minorCellSymbol.setVerticalAlignment(Element.ALIGN_CENTER);

                // Left half: heading only when the element has minor defects.
                if (element.getMinorDefects().size() > 0) {
                    table.addCell(minorCellSymbol);
                } else {
                    PdfPCell cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);
                }

                // Right half: heading only when the element has major defects.
                if (element.getMajorDefects().size() > 0) {
                    table.addCell(minorCellSymbol);
                } else {
                    PdfPCell cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);
                }

                // The heading table goes in before the rows, and each row is added as its own
                // small table.
                document.add(table);
                // Each index i makes one two-column row pairing minor defect i with major defect
                // i.
                for (int i = 0; i < numberRows; i++) {
                    PdfPTable tableInspection = new PdfPTable(2);
                    tableInspection.setWidthPercentage(100);
                    // Minor side: filled when index i exists in the minor list, otherwise a blank
                    // cell keeps the right half in place.
                    if (i < element.getMinorDefects().size()) {
                        InspectionPoint point = element.getMinorDefects().get(i);

                        // Four cells: selection icon, mechanic review icon, other review icon,
                        // then the point label.
                        final PdfPTable tablePoint = new PdfPTable(4);
                        tablePoint.setTotalWidth(new float[]{22, 22, 22, 180});
                        tablePoint.setLockedWidth(true);
                        // Selected points show the red icon; unselected ones show the not-selected
                        // icon.
                        if (point.isSelected()) {
                            tablePoint.addCell(imageCell);
                        } else {
                            tablePoint.addCell(imageCell3);
                        }

                        // The mechanic review is stored as an int and compared with
                        // DVIRDefectsStatus ordinals: REPAIR_MADE green, REPAIR_NOT_NEED yellow,
                        // REPAIR_NEED red, any other value not selected.
                        if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
                            tablePoint.addCell(imageCell1);
                        } else if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()) {
                            tablePoint.addCell(imageCell2);
                        } else if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()) {
                            tablePoint.addCell(imageCell);
                        } else {
                            tablePoint.addCell(imageCell3);
                        }

                        // The other reviewer's status uses the same ordinal mapping as the
                        // mechanic column.
                        if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
                            tablePoint.addCell(imageCell1);
                        } else if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()) {
                            tablePoint.addCell(imageCell2);
                        } else if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()) {
                            tablePoint.addCell(imageCell);
                        } else {
                            tablePoint.addCell(imageCell3);
                        }

                        Paragraph inspectionInfoText;

                        // A positive resource id gives a localized label; otherwise the point's
                        // stored text is used, upper-cased like every other label.
                        if (point.getResourceId() > 0) {
                            String text = resources.getString(point.getResourceId()).toUpperCase();
                            inspectionInfoText = new Paragraph(text, fontText1);
                        } else {
                            String text = point.getResourceText().toUpperCase();
                            inspectionInfoText = new Paragraph(text, fontText1);
                        }

                        cellInspectionInfo = new PdfPCell(inspectionInfoText);
                        cellInspectionInfo.setBorder(Rectangle.NO_BORDER);
                        tablePoint.addCell(cellInspectionInfo);

                        // The point table is wrapped in a borderless cell so it fills one half of
                        // the two-column row.
                        PdfPCell pointCell = new PdfPCell(tablePoint);
                        pointCell.setBorder(Rectangle.NO_BORDER);
                        pointCell.setVerticalAlignment(Element.ALIGN_CENTER);

                        tableInspection.addCell(pointCell);
                        // Called only after the point is drawn; it may append the point's remark
                        // to the report's remark, which the comments page prints later in this
                        // same document.
                        fillRemarks(progress, report, point, type, needCarrierSignature);
                    } else {
                        Paragraph inspectionInfoText = new Paragraph(" ");
                        cellInspectionInfo = new PdfPCell(inspectionInfoText);
                        cellInspectionInfo.setBorder(Rectangle.NO_BORDER);
                        tableInspection.addCell(cellInspectionInfo);
                    }
                    // Major side mirrors the minor side exactly, but indexes the major list.
                    if (i < element.getMajorDefects().size()) {
                        InspectionPoint point = element.getMajorDefects().get(i);

                        final PdfPTable tablePoint = new PdfPTable(4);
                        tablePoint.setTotalWidth(new float[]{22, 22, 22, 180});
                        tablePoint.setLockedWidth(true);
                        if (point.isSelected()) {
                            tablePoint.addCell(imageCell);
                        } else {
                            tablePoint.addCell(imageCell3);
                        }

                        if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
                            tablePoint.addCell(imageCell1);
                        } else if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()) {
                            tablePoint.addCell(imageCell2);
                        } else if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()) {
                            tablePoint.addCell(imageCell);
                        } else {
                            tablePoint.addCell(imageCell3);
                        }

                        if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
                            tablePoint.addCell(imageCell1);
                        } else if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()) {
                            tablePoint.addCell(imageCell2);
                        } else if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()) {
                            tablePoint.addCell(imageCell);
                        } else {
                            tablePoint.addCell(imageCell3);
                        }

                        Paragraph inspectionInfoText;

                        if (point.getResourceId() > 0) {
                            String text = resources.getString(point.getResourceId()).toUpperCase();
                            inspectionInfoText = new Paragraph(text, fontText1);
                        } else {
                            String text = point.getResourceText().toUpperCase();
                            inspectionInfoText = new Paragraph(text, fontText1);
                        }

                        cellInspectionInfo = new PdfPCell(inspectionInfoText);
                        cellInspectionInfo.setBorder(Rectangle.NO_BORDER);
                        tablePoint.addCell(cellInspectionInfo);

                        PdfPCell pointCell = new PdfPCell(tablePoint);
                        pointCell.setBorder(Rectangle.NO_BORDER);
                        pointCell.setVerticalAlignment(Element.ALIGN_CENTER);

                        tableInspection.addCell(pointCell);
                        // Same remark merge for major points; minor and major remarks are appended
                        // in row order, minor first within each row.
                        fillRemarks(progress, report, point, type, needCarrierSignature);
                    } else {
                        Paragraph inspectionInfoText = new Paragraph(" ");
                        cellInspectionInfo = new PdfPCell(inspectionInfoText);
                        cellInspectionInfo.setBorder(Rectangle.NO_BORDER);
                        tableInspection.addCell(cellInspectionInfo);
                    }
                    // Each finished row is added right away, so a long defect list can break
                    // across pages between rows.
                    document.add(tableInspection);
                }
            }
            // Spacing after the tractor section.
            document.add(new Paragraph(" "));
            // trailers are skipped for crane forms and when there is no first trailer
            if (!formTemplate.equals(DVIRFormTemplate.CRANE) && reportTrailer1 != null) {
                // Each trailer section starts on a new page.
                document.newPage();
                PdfPTable table1 = new PdfPTable(1);
                String header = resources.getString(R.string.text_trailer_information).toUpperCase();
                Paragraph par1 = new Paragraph(header, fontText);
                // cellName still has no border and the center alignment left over from the vehicle
                // information heading.
                cellName.setPhrase(par1);
                table1.addCell(cellName);

                document.add(table1);

                // Same five-column layout as the vehicle table, with a seal number column in place
                // of the odometer.
                PdfPTable table3 = new PdfPTable(5);
                table3.setSpacingBefore(5);
                table3.setSpacingAfter(5);
                table3.setWidthPercentage(100.0f);

                String text6= resources.getString(R.string.text_trailer_number).toUpperCase();
                cellTitle.setPhrase(new Paragraph(text6, fontText4));
                table3.addCell(cellTitle);
                String text7= resources.getString(R.string.text_vehicle_vin).toUpperCase();
                cellTitle.setPhrase(new Paragraph(text7, fontText4));
                table3.addCell(cellTitle);
                String text8= resources.getString(R.string.text_vehicle_plate).toUpperCase();
                cellTitle.setPhrase(new Paragraph(text8, fontText4));
                table3.addCell(cellTitle);
                String text9= resources.getString(R.string.text_vehicle_register).toUpperCase();
                cellTitle.setPhrase(new Paragraph(text9, fontText4));
                table3.addCell(cellTitle);
                String text10= resources.getString(R.string.text_seal_number).toUpperCase();
                cellTitle.setPhrase(new Paragraph(text10, fontText4));
                table3.addCell(cellTitle);

                // The data row appears only when the trailers list has an entry at index 0;
                // without one the table holds only titles. Null trailer fields print as empty
                // strings.
                if (trailers.size() > 0 && trailers.get(0) != null){
                    String number6 = trailers.get(0).getNumber() == null ? "" : trailers.get(0).getNumber();
                    cellInfo.setPhrase(new Paragraph(number6, fontText1));
                    table3.addCell(cellInfo);
                    String vin6 = trailers.get(0).getVin() == null ? "" : trailers.get(0).getVin();
                    cellInfo.setPhrase(new Paragraph(vin6, fontText1));
                    table3.addCell(cellInfo);
                    String plate6 = trailers.get(0).getPlate() == null ? "" : trailers.get(0).getPlate();
                    cellInfo.setPhrase(new Paragraph(plate6, fontText1));
                    table3.addCell(cellInfo);
                    String register6 = trailers.get(0).getRegistrationState() == null ? "": trailers.get(0).getRegistrationState();
                    cellInfo.setPhrase(new Paragraph(register6, fontText1));
                    table3.addCell(cellInfo);
                    // The seal number comes from the report, so each trailer table shows the same
                    // seal value.
                    String seal6 = report.getSealNumber();
                    cellInfo.setPhrase(new Paragraph(seal6, fontText1));
                    table3.addCell(cellInfo);
                }

                document.add(table3);
                document.add(new Paragraph(" "));

                // Trailer elements follow the tractor layout, except that a positive resource id
                // prints the heading first and the line break after it.
                for (InspectionElement element: reportTrailer1){
                    if (element.getResourceId() > 0) {
                        String inspectionText = resources.getString(element.getResourceId()).toUpperCase();
                        document.add(new Paragraph(inspectionText));
                        document.add(new Paragraph("\n"));
                    }else if (element.getResourceId() == -1 || element.getResourceId() == -2){
                        document.add(new Paragraph("\n"));
                        String inspectionText = element.getText().toUpperCase();
                        document.add(new Paragraph(inspectionText));
                        document.add(new Paragraph(" "));
                    }

                    // Same max-of-two-sizes row count as the tractor section.
                    int numberRows = element.getMinorDefects().size() < element.getMajorDefects().size()
                            ? element.getMajorDefects().size() : element.getMinorDefects().size();

                    PdfPTable table = new PdfPTable(2);
                    table.setWidthPercentage(100);
                    Paragraph minorTitleParagraph = new Paragraph(" D", fontHeader);
                    PdfPCell minorTitleCellName = new PdfPCell(minorTitleParagraph);
                    minorTitleCellName.setBorder(Rectangle.NO_BORDER);

                    Paragraph majorTitleParagraph = new Paragraph(" M", fontHeader);
                    PdfPCell majorTitleCellName = new PdfPCell(majorTitleParagraph);
                    majorTitleCellName.setBorder(Rectangle.NO_BORDER);

                    Paragraph ookParagraph = new Paragraph(" O", fontHeader);
                    PdfPCell ookCell = new PdfPCell(ookParagraph);
                    ookCell.setBorder(Rectangle.NO_BORDER);

                    Paragraph remarkParagraph = new Paragraph(" ", fontHeader);
                    PdfPCell remarkCell = new PdfPCell(remarkParagraph);
                    remarkCell.setBorder(Rectangle.NO_BORDER);

                    final PdfPTable tableSymbols = new PdfPTable(4);
                    tableSymbols.setTotalWidth(new float[]{22, 22, 22, 180});
                    tableSymbols.setLockedWidth(true);
                    tableSymbols.addCell(minorTitleCellName);
                    tableSymbols.addCell(majorTitleCellName);
                    tableSymbols.addCell(ookCell);
                    tableSymbols.addCell(remarkCell);

                    PdfPCell minorCellSymbol = new PdfPCell(tableSymbols);
                    minorCellSymbol.setBorder(Rectangle.NO_BORDER);
                    minorCellSymbol.setVerticalAlignment(Element.ALIGN_CENTER);

                    // Blank cell when there are no minor defects, so the major heading stays in
                    // the right half.
                    if (element.getMinorDefects().size() > 0) {
                        table.addCell(minorCellSymbol);
                    } else {
                        PdfPCell cell = new PdfPCell();
                        cell.setBorder(Rectangle.NO_BORDER);
                        table.addCell(cell);
                    }

                    if (element.getMajorDefects().size() > 0){
                        table.addCell(minorCellSymbol);
                    } else {
                        PdfPCell cell = new PdfPCell();
                        cell.setBorder(Rectangle.NO_BORDER);
                        table.addCell(cell);
                    }

                    document.add(table);

                    // Rows are built the same way as for the tractor: minor point i on the left,
                    // major point i on the right.
                    for (int i = 0; i < numberRows; i++){

                        PdfPTable tableInspection = new PdfPTable(2);
                        tableInspection.setWidthPercentage(100);

                        if (i < element.getMinorDefects().size()){

                            InspectionPoint point = element.getMinorDefects().get(i);

                            final PdfPTable tablePoint = new PdfPTable(4);
                            tablePoint.setTotalWidth(new float[]{22, 22, 22, 180});
                            tablePoint.setLockedWidth(true);
                            if (point.isSelected()){
                                tablePoint.addCell(imageCell);
                            } else {
                                tablePoint.addCell(imageCell3);
                            }

                            // Mechanic review ordinal mapped to green, yellow, red or
                            // not-selected, as in the tractor rows.
                            if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                tablePoint.addCell(imageCell1);

                            } else if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                tablePoint.addCell(imageCell2);

                            } else if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                tablePoint.addCell(imageCell);

                            } else {
                                tablePoint.addCell(imageCell3);
                            }

                            if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                tablePoint.addCell(imageCell1);

                            } else if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                tablePoint.addCell(imageCell2);

                            } else if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                tablePoint.addCell(imageCell);
                            } else {
                                tablePoint.addCell(imageCell3);
                            }

                            Paragraph inspectionInfoText;

                            if (point.getResourceId() > 0) {
                                String text = resources.getString(point.getResourceId()).toUpperCase();
                                inspectionInfoText = new Paragraph(text, fontText1);
                            }else {
                                String text = point.getResourceText().toUpperCase();
                                inspectionInfoText = new Paragraph(text, fontText1);
                            }

                            cellInspectionInfo = new PdfPCell(inspectionInfoText);
                            cellInspectionInfo.setBorder(Rectangle.NO_BORDER);
                            tablePoint.addCell(cellInspectionInfo);

                            PdfPCell pointCell = new PdfPCell(tablePoint);
                            pointCell.setBorder(Rectangle.NO_BORDER);
                            pointCell.setVerticalAlignment(Element.ALIGN_CENTER);

                            tableInspection.addCell(pointCell);

                            // Remarks from trailer points are merged into the same report remarks
                            // as tractor remarks.
                            fillRemarks(progress, report, point, type, needCarrierSignature);
                        } else{
                            Paragraph inspectionInfoText = new Paragraph(" ");
                            cellInspectionInfo = new PdfPCell(inspectionInfoText);
                            cellInspectionInfo.setBorder(Rectangle.NO_BORDER);
                            tableInspection.addCell(cellInspectionInfo);
                        }
                        if (i < element.getMajorDefects().size()){

                            InspectionPoint point = element.getMajorDefects().get(i);


                            final PdfPTable tablePoint = new PdfPTable(4);
                            tablePoint.setTotalWidth(new float[]{22, 22, 22, 180});
                            tablePoint.setLockedWidth(true);
                            if (point.isSelected()){
                                tablePoint.addCell(imageCell);
                            } else {
                                tablePoint.addCell(imageCell3);
                            }

                            if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                tablePoint.addCell(imageCell1);

                            } else if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                tablePoint.addCell(imageCell2);
                            } else if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                tablePoint.addCell(imageCell);
                            } else {
                                tablePoint.addCell(imageCell3);
                            }

                            if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                tablePoint.addCell(imageCell1);

                            } else if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                tablePoint.addCell(imageCell2);

                            } else if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                tablePoint.addCell(imageCell);
                            } else {
                                tablePoint.addCell(imageCell3);
                            }

                            Paragraph inspectionInfoText;

                            if (point.getResourceId() > 0) {
                                String text = resources.getString(point.getResourceId()).toUpperCase();
                                inspectionInfoText = new Paragraph(text, fontText1);
                            }else {
                                String text = point.getResourceText().toUpperCase();
                                inspectionInfoText = new Paragraph(text, fontText1);
                            }

                            cellInspectionInfo = new PdfPCell(inspectionInfoText);
                            cellInspectionInfo.setBorder(Rectangle.NO_BORDER);
                            tablePoint.addCell(cellInspectionInfo);

                            PdfPCell pointCell = new PdfPCell(tablePoint);
                            pointCell.setBorder(Rectangle.NO_BORDER);
                            pointCell.setVerticalAlignment(Element.ALIGN_CENTER);

                            tableInspection.addCell(pointCell);

                            // Major trailer point remarks are merged the same way as minor ones.
                            fillRemarks(progress, report, point, type, needCarrierSignature);
                        } else {
                            Paragraph inspectionInfoText = new Paragraph(" ");
                            cellInspectionInfo = new PdfPCell(inspectionInfoText);
                            cellInspectionInfo.setBorder(Rectangle.NO_BORDER);
                            tableInspection.addCell(cellInspectionInfo);
                        }

                        document.add(tableInspection);
                    }

                    document.add(new Paragraph(" "));
                }
                // Nested inside the trailer 1 check, so the second trailer page appears only for
                // non-crane forms whose first trailer list exists.
                if (reportTrailer2 != null){
                    document.newPage();
                    PdfPTable table2 = new PdfPTable(1);
                    String header2Text = resources.getString(R.string.text_trailer_information).toUpperCase();
                    Paragraph par2 = new Paragraph(header2Text, fontText);
                    cellName.setPhrase(par2);
                    table2.addCell(cellName);

                    document.add(table2);

                    PdfPTable table4 = new PdfPTable(5);
                    table4.setSpacingBefore(5);
                    table4.setSpacingAfter(5);
                    table4.setWidthPercentage(100.0f);

                    String text11= resources.getString(R.string.text_trailer_number).toUpperCase();
                    cellTitle.setPhrase(new Paragraph(text11, fontText4));
                    table4.addCell(cellTitle);
                    String text12= resources.getString(R.string.text_vehicle_vin).toUpperCase();
                    cellTitle.setPhrase(new Paragraph(text12, fontText4));
                    table4.addCell(cellTitle);
                    String text13= resources.getString(R.string.text_vehicle_plate).toUpperCase();
                    cellTitle.setPhrase(new Paragraph(text13, fontText4));
                    table4.addCell(cellTitle);
                    String text14= resources.getString(R.string.text_vehicle_register).toUpperCase();
                    cellTitle.setPhrase(new Paragraph(text14, fontText4));
                    table4.addCell(cellTitle);
                    String text15= resources.getString(R.string.text_seal_number).toUpperCase();
                    cellTitle.setPhrase(new Paragraph(text15, fontText4));
                    table4.addCell(cellTitle);

                    // Trailer identity comes from position 1 of the trailers list; if that entry
                    // is missing only the title row prints.
                    if (trailers.size() > 1 && trailers.get(1) != null){
                        String number6 = trailers.get(1).getNumber() == null ? "" : trailers.get(1).getNumber();
                        cellInfo.setPhrase(new Paragraph(number6, fontText1));
                        table4.addCell(cellInfo);
                        String vin6 = trailers.get(1).getVin() == null ? "" : trailers.get(1).getVin();
                        cellInfo.setPhrase(new Paragraph(vin6, fontText1));
                        table4.addCell(cellInfo);
                        String plate6 = trailers.get(1).getPlate() == null ? "" : trailers.get(1).getPlate();
                        cellInfo.setPhrase(new Paragraph(plate6, fontText1));
                        table4.addCell(cellInfo);
                        String register6 = trailers.get(1).getRegistrationState() == null ? "": trailers.get(1).getRegistrationState();
                        cellInfo.setPhrase(new Paragraph(register6, fontText1));
                        table4.addCell(cellInfo);
                        String seal6 = report.getSealNumber();
                        cellInfo.setPhrase(new Paragraph(seal6, fontText1));
                        table4.addCell(cellInfo);
                    }

                    document.add(table4);
                    document.add(new Paragraph(" "));

                    // Same element layout as the first trailer.
                    for (InspectionElement element:reportTrailer2){
                        if (element.getResourceId() > 0) {
                            String inspectionText = resources.getString(element.getResourceId()).toUpperCase();
                            document.add(new Paragraph(inspectionText));
                            document.add(new Paragraph("\n"));
                        } else if (element.getResourceId() == -1 || element.getResourceId() == -2){
                            document.add(new Paragraph("\n"));
                            String inspectionText = element.getText().toUpperCase();
                            document.add(new Paragraph(inspectionText));
                            document.add(new Paragraph(" "));
                        }

                        int numberRows = element.getMinorDefects().size() < element.getMajorDefects().size()
                                ? element.getMajorDefects().size() : element.getMinorDefects().size();


                        PdfPTable table = new PdfPTable(2);
                        table.setWidthPercentage(100);
                        Paragraph minorTitleParagraph = new Paragraph(" D", fontHeader);
                        PdfPCell minorTitleCellName = new PdfPCell(minorTitleParagraph);
                        minorTitleCellName.setBorder(Rectangle.NO_BORDER);

                        Paragraph majorTitleParagraph = new Paragraph(" M", fontHeader);
                        PdfPCell majorTitleCellName = new PdfPCell(majorTitleParagraph);
                        majorTitleCellName.setBorder(Rectangle.NO_BORDER);

                        Paragraph ookParagraph = new Paragraph(" O", fontHeader);
                        PdfPCell ookCell = new PdfPCell(ookParagraph);
                        ookCell.setBorder(Rectangle.NO_BORDER);

                        Paragraph remarkParagraph = new Paragraph(" ", fontHeader);
                        PdfPCell remarkCell = new PdfPCell(remarkParagraph);
                        remarkCell.setBorder(Rectangle.NO_BORDER);

                        final PdfPTable tableSymbols = new PdfPTable(4);
                        tableSymbols.setTotalWidth(new float[]{22, 22, 22, 180});
                        tableSymbols.setLockedWidth(true);

                        tableSymbols.addCell(minorTitleCellName);
                        tableSymbols.addCell(majorTitleCellName);
                        tableSymbols.addCell(ookCell);
                        tableSymbols.addCell(remarkCell);

                        PdfPCell minorCellSymbol = new PdfPCell(tableSymbols);
                        minorCellSymbol.setBorder(Rectangle.NO_BORDER);
                        minorCellSymbol.setVerticalAlignment(Element.ALIGN_CENTER);

                        if (element.getMinorDefects().size() > 0) {
                            table.addCell(minorCellSymbol);
                        } else {
                            PdfPCell cell = new PdfPCell();
                            cell.setBorder(Rectangle.NO_BORDER);
                            table.addCell(cell);
                        }

                        if (element.getMajorDefects().size() > 0){
                            table.addCell(minorCellSymbol);
                        } else {
                            PdfPCell cell = new PdfPCell();
                            cell.setBorder(Rectangle.NO_BORDER);
                            table.addCell(cell);
                        }

                        document.add(table);

                        for (int i = 0; i < numberRows; i++){

                            PdfPTable tableInspection = new PdfPTable(2);
                            tableInspection.setWidthPercentage(100);

                            if (i < element.getMinorDefects().size()){

                                InspectionPoint point = element.getMinorDefects().get(i);

                                final PdfPTable tablePoint = new PdfPTable(4);
                                tablePoint.setTotalWidth(new float[]{22, 22, 22, 180});
                                tablePoint.setLockedWidth(true);
                                if (point.isSelected()){
                                    tablePoint.addCell(imageCell);
                                } else{
                                    tablePoint.addCell(imageCell3);
                                }

                                if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                    tablePoint.addCell(imageCell1);
                                } else if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                    tablePoint.addCell(imageCell2);
                                } else if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                    tablePoint.addCell(imageCell);
                                } else{
                                    tablePoint.addCell(imageCell3);
                                }

                                if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                    tablePoint.addCell(imageCell1);
                                } else if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                    tablePoint.addCell(imageCell2);
                                } else if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                    tablePoint.addCell(imageCell);
                                } else {
                                    tablePoint.addCell(imageCell3);
                                }

                                Paragraph inspectionInfoText;

                                if (point.getResourceId() > 0) {
                                    String text = resources.getString(point.getResourceId()).toUpperCase();
                                    inspectionInfoText = new Paragraph(text, fontText1);
                                } else {
                                    String text = point.getResourceText().toUpperCase();
                                    inspectionInfoText = new Paragraph(text, fontText1);
                                }

                                cellInspectionInfo = new PdfPCell(inspectionInfoText);
                                cellInspectionInfo.setBorder(Rectangle.NO_BORDER);
                                tablePoint.addCell(cellInspectionInfo);

                                PdfPCell pointCell = new PdfPCell(tablePoint);
                                pointCell.setBorder(Rectangle.NO_BORDER);
                                pointCell.setVerticalAlignment(Element.ALIGN_CENTER);

                                tableInspection.addCell(pointCell);

                                // Merged into the report remark here as well, so every trailer's
                                // point remarks reach the comments page.
                                fillRemarks(progress, report, point, type, needCarrierSignature);
                            } else{
                                Paragraph inspectionInfoText = new Paragraph(" ");
                                cellInspectionInfo = new PdfPCell(inspectionInfoText);
                                cellInspectionInfo.setBorder(Rectangle.NO_BORDER);
                                tableInspection.addCell(cellInspectionInfo);
                            }
                            if (i < element.getMajorDefects().size()){

                                InspectionPoint point = element.getMajorDefects().get(i);

                                final PdfPTable tablePoint = new PdfPTable(4);
                                tablePoint.setTotalWidth(new float[]{22, 22, 22, 180});
                                tablePoint.setLockedWidth(true);
                                if (point.isSelected()){
                                    tablePoint.addCell(imageCell);
                                } else {
                                    tablePoint.addCell(imageCell3);
                                }

                                if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                    tablePoint.addCell(imageCell1);

                                } else if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                    tablePoint.addCell(imageCell2);

                                } else if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                    tablePoint.addCell(imageCell);

                                } else {
                                    tablePoint.addCell(imageCell3);
                                }

                                if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                    tablePoint.addCell(imageCell1);

                                } else if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                    tablePoint.addCell(imageCell2);

                                } else if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                    tablePoint.addCell(imageCell);
                                } else {
                                    tablePoint.addCell(imageCell3);
                                }

                                Paragraph inspectionInfoText;

                                if (point.getResourceId() > 0) {
                                    String text = resources.getString(point.getResourceId()).toUpperCase();
                                    inspectionInfoText = new Paragraph(text, fontText1);

                                } else {
                                    String text = point.getResourceText().toUpperCase();
                                    inspectionInfoText = new Paragraph(text, fontText1);
                                }

                                cellInspectionInfo = new PdfPCell(inspectionInfoText);
                                cellInspectionInfo.setBorder(Rectangle.NO_BORDER);
                                tablePoint.addCell(cellInspectionInfo);

                                PdfPCell pointCell = new PdfPCell(tablePoint);
                                pointCell.setBorder(Rectangle.NO_BORDER);
                                pointCell.setVerticalAlignment(Element.ALIGN_CENTER);

                                tableInspection.addCell(pointCell);

                                fillRemarks(progress, report, point, type, needCarrierSignature);
                            } else {
                                Paragraph inspectionInfoText = new Paragraph(" ");
                                cellInspectionInfo = new PdfPCell(inspectionInfoText);
                                cellInspectionInfo.setBorder(Rectangle.NO_BORDER);
                                tableInspection.addCell(cellInspectionInfo);
                            }

                            document.add(tableInspection);
                        }
                        document.add(new Paragraph(" "));
                    }
                }
                // Also inside the trailer 1 check, but does not depend on trailer 2: a third list
                // prints even when the second is null.
                if (reportTrailer3 != null) {
                    document.newPage();
                    PdfPTable table2 = new PdfPTable(1);
                    String header2Text = resources.getString(R.string.text_trailer_information).toUpperCase();
                    Paragraph par2 = new Paragraph(header2Text, fontText);
                    cellName.setPhrase(par2);
                    table2.addCell(cellName);

                    document.add(table2);

                    PdfPTable table4 = new PdfPTable(5);
                    table4.setSpacingBefore(5);
                    table4.setSpacingAfter(5);
                    table4.setWidthPercentage(100.0f);

                    String text11= resources.getString(R.string.text_trailer_number).toUpperCase();
                    cellTitle.setPhrase(new Paragraph(text11, fontText4));
                    table4.addCell(cellTitle);
                    String text12= resources.getString(R.string.text_vehicle_vin).toUpperCase();
                    cellTitle.setPhrase(new Paragraph(text12, fontText4));
                    table4.addCell(cellTitle);
                    String text13= resources.getString(R.string.text_vehicle_plate).toUpperCase();
                    cellTitle.setPhrase(new Paragraph(text13, fontText4));
                    table4.addCell(cellTitle);
                    String text14= resources.getString(R.string.text_vehicle_register).toUpperCase();
                    cellTitle.setPhrase(new Paragraph(text14, fontText4));
                    table4.addCell(cellTitle);
                    String text15= resources.getString(R.string.text_seal_number).toUpperCase();
                    cellTitle.setPhrase(new Paragraph(text15, fontText4));
                    table4.addCell(cellTitle);


                    // Trailer identity from position 2 of the trailers list, under the same size
                    // and null checks as the other trailers.
                    if (trailers.size() > 2 && trailers.get(2) != null){
                        String number6 = trailers.get(2).getNumber() == null ? "" : trailers.get(2).getNumber();
                        cellInfo.setPhrase(new Paragraph(number6, fontText1));
                        table4.addCell(cellInfo);
                        String vin6 = trailers.get(2).getVin() == null ? "" : trailers.get(2).getVin();
                        cellInfo.setPhrase(new Paragraph(vin6, fontText1));
                        table4.addCell(cellInfo);
                        String plate6 = trailers.get(2).getPlate() == null ? "" : trailers.get(2).getPlate();
                        cellInfo.setPhrase(new Paragraph(plate6, fontText1));
                        table4.addCell(cellInfo);
                        String register6 = trailers.get(2).getRegistrationState() == null ? "": trailers.get(2).getRegistrationState();
                        cellInfo.setPhrase(new Paragraph(register6, fontText1));
                        table4.addCell(cellInfo);
                        String seal6 = report.getSealNumber();
                        cellInfo.setPhrase(new Paragraph(seal6, fontText1));
                        table4.addCell(cellInfo);
                    }

                    document.add(table4);
                    document.add(new Paragraph(" "));

                    // Same element layout as the other trailers.
                    for (InspectionElement element:reportTrailer3){
                        if (element.getResourceId() > 0) {
                            String inspectionText = resources.getString(element.getResourceId()).toUpperCase();
                            document.add(new Paragraph(inspectionText));
                            document.add(new Paragraph("\n"));

                        }else if (element.getResourceId() == -1 || element.getResourceId() == -2){
                            document.add(new Paragraph("\n"));
                            String inspectionText = element.getText().toUpperCase();
                            document.add(new Paragraph(inspectionText));
                            document.add(new Paragraph(" "));
                        }

                        int numberRows = element.getMinorDefects().size() < element.getMajorDefects().size()
                                ? element.getMajorDefects().size() : element.getMinorDefects().size();

                        PdfPTable table = new PdfPTable(2);
                        table.setWidthPercentage(100);
                        Paragraph minorTitleParagraph = new Paragraph(" D", fontHeader);
                        PdfPCell minorTitleCellName = new PdfPCell(minorTitleParagraph);
                        minorTitleCellName.setBorder(Rectangle.NO_BORDER);

                        Paragraph majorTitleParagraph = new Paragraph(" M", fontHeader);
                        PdfPCell majorTitleCellName = new PdfPCell(majorTitleParagraph);
                        majorTitleCellName.setBorder(Rectangle.NO_BORDER);

                        Paragraph ookParagraph = new Paragraph(" O", fontHeader);
                        PdfPCell ookCell = new PdfPCell(ookParagraph);
                        ookCell.setBorder(Rectangle.NO_BORDER);

                        Paragraph remarkParagraph = new Paragraph(" ", fontHeader);
                        PdfPCell remarkCell = new PdfPCell(remarkParagraph);
                        remarkCell.setBorder(Rectangle.NO_BORDER);


                        final PdfPTable tableSymbols = new PdfPTable(4);
                        tableSymbols.setTotalWidth(new float[]{22, 22, 22, 180});
                        tableSymbols.setLockedWidth(true);
                        tableSymbols.addCell(minorTitleCellName);
                        tableSymbols.addCell(majorTitleCellName);
                        tableSymbols.addCell(ookCell);
                        tableSymbols.addCell(remarkCell);

                        PdfPCell minorCellSymbol = new PdfPCell(tableSymbols);
                        minorCellSymbol.setBorder(Rectangle.NO_BORDER);
                        minorCellSymbol.setVerticalAlignment(Element.ALIGN_CENTER);

                        if (element.getMinorDefects().size() > 0) {
                            table.addCell(minorCellSymbol);
                        } else {
                            PdfPCell cell = new PdfPCell();
                            cell.setBorder(Rectangle.NO_BORDER);
                            table.addCell(cell);
                        }

                        if (element.getMajorDefects().size() > 0){
                            table.addCell(minorCellSymbol);
                        } else {
                            PdfPCell cell = new PdfPCell();
                            cell.setBorder(Rectangle.NO_BORDER);
                            table.addCell(cell);
                        }
                        document.add(table);

                        for (int i = 0; i < numberRows; i++){

                            PdfPTable tableInspection = new PdfPTable(2);
                            tableInspection.setWidthPercentage(100);

                            if (i < element.getMinorDefects().size()){

                                InspectionPoint point = element.getMinorDefects().get(i);

                                final PdfPTable tablePoint = new PdfPTable(4);
                                tablePoint.setTotalWidth(new float[]{22, 22, 22, 180});
                                tablePoint.setLockedWidth(true);
                                if (point.isSelected()){
                                    tablePoint.addCell(imageCell);
                                } else{
                                    tablePoint.addCell(imageCell3);
                                }

                                if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                    tablePoint.addCell(imageCell1);
                                } else if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                    tablePoint.addCell(imageCell2);
                                } else if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                    tablePoint.addCell(imageCell);
                                } else {
                                    tablePoint.addCell(imageCell3);
                                }

                                if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                    tablePoint.addCell(imageCell1);
                                } else if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                    tablePoint.addCell(imageCell2);
                                } else if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                    tablePoint.addCell(imageCell);
                                } else {
                                    tablePoint.addCell(imageCell3);
                                }

                                Paragraph inspectionInfoText;

                                if (point.getResourceId() > 0) {
                                    String text = resources.getString(point.getResourceId()).toUpperCase();
                                    inspectionInfoText = new Paragraph(text, fontText1);
                                } else {
                                    String text = point.getResourceText().toUpperCase();
                                    inspectionInfoText = new Paragraph(text, fontText1);
                                }

                                cellInspectionInfo = new PdfPCell(inspectionInfoText);
                                cellInspectionInfo.setBorder(Rectangle.NO_BORDER);
                                tablePoint.addCell(cellInspectionInfo);

                                PdfPCell pointCell = new PdfPCell(tablePoint);
                                pointCell.setBorder(Rectangle.NO_BORDER);
                                pointCell.setVerticalAlignment(Element.ALIGN_CENTER);

                                tableInspection.addCell(pointCell);

                                // Point remarks from the third trailer merge into the same report
                                // remark.
                                fillRemarks(progress, report, point, type, needCarrierSignature);
                            } else{
                                Paragraph inspectionInfoText = new Paragraph(" ");
                                cellInspectionInfo = new PdfPCell(inspectionInfoText);
                                cellInspectionInfo.setBorder(Rectangle.NO_BORDER);
                                tableInspection.addCell(cellInspectionInfo);
                            }
                            if (i < element.getMajorDefects().size()){

                                InspectionPoint point = element.getMajorDefects().get(i);

                                final PdfPTable tablePoint = new PdfPTable(4);
                                tablePoint.setTotalWidth(new float[]{22, 22, 22, 180});
                                tablePoint.setLockedWidth(true);
                                if (point.isSelected()){
                                    tablePoint.addCell(imageCell);
                                } else {
                                    tablePoint.addCell(imageCell3);
                                }

                                if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                    tablePoint.addCell(imageCell1);

                                } else if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                    tablePoint.addCell(imageCell2);

                                } else if (point.getMechanicReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                    tablePoint.addCell(imageCell);

                                } else {
                                    tablePoint.addCell(imageCell3);
                                }

                                if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                    tablePoint.addCell(imageCell1);

                                } else if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()){
                                    tablePoint.addCell(imageCell2);

                                } else if (point.getOtherReviewSelected() == DVIRDefectsStatus.REPAIR_NEED.ordinal()){
                                    tablePoint.addCell(imageCell);
                                } else {
                                    tablePoint.addCell(imageCell3);
                                }

                                Paragraph inspectionInfoText;

                                if (point.getResourceId() > 0) {
                                    String text = resources.getString(point.getResourceId()).toUpperCase();
                                    inspectionInfoText = new Paragraph(text, fontText1);
                                } else {
                                    String text = point.getResourceText().toUpperCase();
                                    inspectionInfoText = new Paragraph(text, fontText1);
                                }

                                cellInspectionInfo = new PdfPCell(inspectionInfoText);
                                cellInspectionInfo.setBorder(Rectangle.NO_BORDER);
                                tablePoint.addCell(cellInspectionInfo);

                                PdfPCell pointCell = new PdfPCell(tablePoint);
                                pointCell.setBorder(Rectangle.NO_BORDER);
                                pointCell.setVerticalAlignment(Element.ALIGN_CENTER);

                                tableInspection.addCell(pointCell);

                                fillRemarks(progress, report, point, type, needCarrierSignature);
                            } else {
                                Paragraph inspectionInfoText = new Paragraph(" ");
                                cellInspectionInfo = new PdfPCell(inspectionInfoText);
                                cellInspectionInfo.setBorder(Rectangle.NO_BORDER);

                                tableInspection.addCell(cellInspectionInfo);
                            }

                            document.add(tableInspection);
                        }

                        document.add(new Paragraph(" "));
                    }
                }
            }
            // The comments page comes after every grid, so it shows remarks as extended by all the
            // fillRemarks calls above.
            document.newPage();

            // A label and text print only when the remark is non-null; an empty string still
            // prints the label with an empty line.
            if (null != report.getDriverData().getRemark()) {
                String driver = resources.getString(R.string.text_driver_comment) + " ";

                Paragraph driverComment = new Paragraph(driver, fontText3);
                document.add(driverComment);

                String driverComment2 = report.getDriverData().getRemark();
                Paragraph driverComment1 = new Paragraph(driverComment2, fontText1);
                document.add(driverComment1);
                document.add(new Paragraph(" "));
            }

            // Mechanic remark, under the same non-null rule as the driver remark.
            if (null != report.getMechanicData().getRemark()) {
                String mechanicText = resources.getString(R.string.text_mechanic_comment) + " ";
                Paragraph mechanicComment = new Paragraph(mechanicText, fontText3);
                document.add(mechanicComment);

                String mechanicComment2 = report.getMechanicData().getRemark();
                Paragraph mechanicComment1 = new Paragraph(mechanicComment2, fontText1);

                document.add(mechanicComment1);
                document.add(new Paragraph(" "));
            }

            // Other reviewer's remark, under the same non-null rule.
            if (null != report.getOtherData().getRemark()) {
                String otherText = resources.getString(R.string.text_other_comment) + " ";
                Paragraph otherComment = new Paragraph(otherText, fontText3);
                document.add(otherComment);

                String otherComment2 = report.getOtherData().getRemark();
                Paragraph otherComment1 = new Paragraph(otherComment2, fontText1);
                document.add(otherComment1);
                document.add(new Paragraph(" "));
            }

            document.add(new Paragraph(" "));

            // One-column table stacking four radio-style rows, one per vehicle condition.
            PdfPTable tableCondition = new PdfPTable(1);
            tableCondition.setWidthPercentage(100);

            String condition = resources.getString(R.string.text_condition_vehicle).toUpperCase();

            // Each row is a 22-point icon plus a 500-point label, locked at 522 points.
            PdfPTable tableSymbolConditionRadio = new PdfPTable(2);
            tableSymbolConditionRadio.setTotalWidth(new float[]{22, 500});
            tableSymbolConditionRadio.setLockedWidth(true);
            // Filled green only when the report condition is SATISFACTORY; the four rows test the
            // same value, so at most one row is filled.
            tableSymbolConditionRadio.addCell(report.getCondition() == VehicleCondition.SATISFACTORY ? imageCell1 : imageCell3);

            Paragraph conditionParagraph = new Paragraph(condition, fontText1);
            PdfPCell conditionParagraphCell = new PdfPCell(conditionParagraph);
            conditionParagraphCell.setBorder(Rectangle.NO_BORDER);

            tableSymbolConditionRadio.addCell(conditionParagraphCell);

            PdfPCell tableSymbolConditionCell = new PdfPCell(tableSymbolConditionRadio);
            tableSymbolConditionCell.setBorder(Rectangle.NO_BORDER);
            tableSymbolConditionCell.setVerticalAlignment(Element.ALIGN_CENTER);

            tableCondition.addCell(tableSymbolConditionCell);

            String corrected = resources.getString(R.string.text_defects_corrected).toUpperCase();

            PdfPTable tableSymbolCorrectedRadio = new PdfPTable(2);
            tableSymbolCorrectedRadio.setTotalWidth(new float[]{22, 500});
            tableSymbolCorrectedRadio.setLockedWidth(true);
            // Green when defects are recorded as corrected.
            tableSymbolCorrectedRadio.addCell(report.getCondition() == VehicleCondition.DEFECTS_CORRECTED ? imageCell1 : imageCell3);

            Paragraph conditionCorrected = new Paragraph(corrected, fontText1);
            PdfPCell conditionCorrecteCell = new PdfPCell(conditionCorrected);
            conditionCorrecteCell.setBorder(Rectangle.NO_BORDER);

            tableSymbolCorrectedRadio.addCell(conditionCorrecteCell);

            PdfPCell tableSymbolCorrectedCell = new PdfPCell(tableSymbolCorrectedRadio);
            tableSymbolCorrectedCell.setBorder(Rectangle.NO_BORDER);
            tableSymbolCorrectedCell.setVerticalAlignment(Element.ALIGN_CENTER);

            tableCondition.addCell(tableSymbolCorrectedCell);

            String correctedNot = resources.getString(R.string.text_defects_not_need_corrected).toUpperCase();

            PdfPTable tableSymbolCorrectedNotRadio = new PdfPTable(2);
            tableSymbolCorrectedNotRadio.setTotalWidth(new float[]{22, 500});
            tableSymbolCorrectedNotRadio.setLockedWidth(true);
            // Red when defects are recorded as not corrected.
            tableSymbolCorrectedNotRadio.addCell(report.getCondition() == VehicleCondition.DEFECTS_NOT_CORRECTED ? imageCell : imageCell3);

            Paragraph conditionCorrectedNot = new Paragraph(correctedNot, fontText1);
            PdfPCell conditionCorrectedNotCell = new PdfPCell(conditionCorrectedNot);
            conditionCorrectedNotCell.setBorder(Rectangle.NO_BORDER);

            tableSymbolCorrectedNotRadio.addCell(conditionCorrectedNotCell);

            PdfPCell tableSymbolCorrectedNotCell = new PdfPCell(tableSymbolCorrectedNotRadio);
            tableSymbolCorrectedNotCell.setBorder(Rectangle.NO_BORDER);
            tableSymbolCorrectedNotCell.setVerticalAlignment(Element.ALIGN_CENTER);

            tableCondition.addCell(tableSymbolCorrectedNotCell);

            String correctedNot1 = resources.getString(R.string.text_defects_need_corrected).toUpperCase();

            PdfPTable tableSymbolCorrectedNotRadio1 = new PdfPTable(2);
            tableSymbolCorrectedNotRadio1.setTotalWidth(new float[]{22, 500});
            tableSymbolCorrectedNotRadio1.setLockedWidth(true);
            // Red when defects are recorded as needing correction.
            tableSymbolCorrectedNotRadio1.addCell(report.getCondition() == VehicleCondition.DEFECTS_NEED_BE_CORRECTED ? imageCell : imageCell3);

            Paragraph conditionCorrectedNot1 = new Paragraph(correctedNot1, fontText1);
            PdfPCell conditionCorrectedNotCell1 = new PdfPCell(conditionCorrectedNot1);
            conditionCorrectedNotCell1.setBorder(Rectangle.NO_BORDER);

            tableSymbolCorrectedNotRadio1.addCell(conditionCorrectedNotCell1);

            PdfPCell tableSymbolCorrectedNotCell1 = new PdfPCell(tableSymbolCorrectedNotRadio1);
            tableSymbolCorrectedNotCell1.setBorder(Rectangle.NO_BORDER);
            tableSymbolCorrectedNotCell1.setVerticalAlignment(Element.ALIGN_CENTER);

            tableCondition.addCell(tableSymbolCorrectedNotCell1);

            document.add(tableCondition);

            // Line-break phrases on both sides of the certification text separate it from the
            // condition table and the signature row.
            String cert = "\n";

            document.add(new Phrase(cert));

            String cert1 = resources.getString(R.string.text_certify);

            document.add(new Phrase(cert1, fontText1));

            document.add(new Phrase(cert));
            // Three columns for the driver, mechanic and other signatures; each column is a
            // one-column stack of image, underline, label and optional timestamp.
            PdfPTable rowImageTable = new PdfPTable(3);
            rowImageTable.setSpacingBefore(5);
            rowImageTable.setSpacingAfter(5);
            rowImageTable.setWidthPercentage(100.0f);
            PdfPTable tableSymbolCell = new PdfPTable(1);
            Image imageZero;

            // The driver's signature image is used when its file exists, otherwise the shared
            // blank placeholder.
            File file = report.getDriverSignature();
            if (file != null && file.exists()) {
                imageZero = Image.getInstance(file.getPath());
            } else {
                imageZero = image4;
            }
            // Images are scaled to 90 percent of their own size before they go into the cell.
            imageZero.scalePercent(90);
            imageZero.setBorder(Rectangle.NO_BORDER);

            PdfPCell cellTitle0 = new PdfPCell(imageZero);
            cellTitle0.setBorder(Rectangle.NO_BORDER);
            cellTitle0.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableSymbolCell.addCell(cellTitle0);

            // An underline row under the signature image acts as the signing line.
            Paragraph par3 = new Paragraph("_____________________________", fontText3);
            PdfPCell cellTitleReading1 = new PdfPCell(par3);
            cellTitleReading1.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellTitleReading1.setBorder(Rectangle.NO_BORDER);
            tableSymbolCell.addCell(cellTitleReading1);

            // The label is followed by a line break and the driver's name.
            String text11= resources.getString(R.string.text_driver_signature).toUpperCase() + "\n";
            String driverName = name;
            // The name stored on the report's driver data wins when it is non-empty; otherwise the
            // name argument is used, and the same choice feeds the Canada declaration.
            if (null != report.getDriverData() && null != report.getDriverData().getName() && report.getDriverData().getName().length() > 0){
               text11 += report.getDriverData().getName();
                driverName = report.getDriverData().getName();
            }else {
                text11 += name;
                driverName = name;
            }
            text11 += "\n";
            // Only Canada schedule 1 templates add a declaration; a non-empty name is inserted
            // between the two declaration parts, and an empty name uses the generic declaration
            // text instead.
            if( formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_1 || formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_1_WITHOUT_CTPAT){
                if (driverName.length() > 0){
                    text11 += resources.getString(R.string.text_declare1) + " " + driverName + resources.getString(R.string.text_declare2);
                } else {
                    text11 += resources.getString(R.string.text_declare);
                }
            }
            par3 = new Paragraph(text11, fontText3);
            cellTitleReading1 = new PdfPCell(par3);
            cellTitleReading1.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellTitleReading1.setBorder(Rectangle.NO_BORDER);
            tableSymbolCell.addCell(cellTitleReading1);

            // The driver time prints when the driver or co-driver is certifying, or when the
            // driver data's own timestamp is positive. The time shown is the driver data's own
            // timestamp, converted from seconds to milliseconds and formatted in the zone chosen
            // above.
            if (progress == DVIRProgress.CERTIFIED_BY_DRIVER.getCode() || progress == DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode() || report.getDriverData().getTimestamp() > 0){
                long reportDriversTimestamp = report.getDriverData().getTimestamp();
                reportDriversTimestamp = reportDriversTimestamp * 1000;

                String text13 = dateFormat.format(new Date(reportDriversTimestamp));
                Paragraph timedate = new Paragraph(text13, fontText3);
                PdfPCell cellTitleReading2 = new PdfPCell(timedate);
                cellTitleReading2.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellTitleReading2.setBorder(Rectangle.NO_BORDER);
                tableSymbolCell.addCell(cellTitleReading2);
            }

            // The finished driver stack becomes the first signature column.
            PdfPCell cellTable = new PdfPCell(tableSymbolCell);
            cellTable.setBorder(Rectangle.NO_BORDER);
            rowImageTable.addCell(cellTable);

            PdfPTable tableSymbolCell1 = new PdfPTable(1);
            Image imageOne;

            // The mechanic column follows the same pattern, with its own signature file and the
            // same placeholder fallback.
            file = report.getMechanicSignature();
            if (file != null && file.exists()) {
                imageOne = Image.getInstance(file.getPath());
            } else {
                imageOne = image4;
            }
            imageOne.scalePercent(90);
            imageOne.setBorder(Rectangle.NO_BORDER);

            PdfPCell cellTitle1 = new PdfPCell(imageOne);
            cellTitle1.setBorder(Rectangle.NO_BORDER);
            cellTitle1.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableSymbolCell1.addCell(cellTitle1);


            par3 = new Paragraph("_____________________________", fontText3);

            PdfPCell cellTitleReading3 = new PdfPCell(par3);
            cellTitleReading3.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellTitleReading3.setBorder(Rectangle.NO_BORDER);
            tableSymbolCell1.addCell(cellTitleReading3);

            String text12= resources.getString(R.string.text_mechanic_signature).toUpperCase();
            // The mechanic's name is added on a new line only when it is present and non-empty.
            if (null != report.getMechanicData() && null != report.getMechanicData().getName() && report.getMechanicData().getName().length() > 0){
                text12 += "\n" + report.getMechanicData().getName();
            }
            par3 = new Paragraph(text12, fontText3);
            cellTitleReading3 = new PdfPCell(par3);
            cellTitleReading3.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellTitleReading3.setBorder(Rectangle.NO_BORDER);
            tableSymbolCell1.addCell(cellTitleReading3);

            // The mechanic time prints when the mechanic is certifying or when the mechanic data
            // has a positive timestamp; seconds are converted to milliseconds just as for the
            // driver.
            if (progress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode() || report.getMechanicData().getTimestamp() > 0){
                long reportDriversTimestamp = report.getMechanicData().getTimestamp();
                reportDriversTimestamp = reportDriversTimestamp * 1000;

                String text13 = dateFormat.format(new Date(reportDriversTimestamp));
                Paragraph timedate = new Paragraph(text13, fontText3);
                PdfPCell cellTitleReading2 = new PdfPCell(timedate);
                cellTitleReading2.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellTitleReading2.setBorder(Rectangle.NO_BORDER);
                tableSymbolCell1.addCell(cellTitleReading2);
            }

            // The mechanic stack becomes the middle column.
            PdfPCell cellTable1 = new PdfPCell(tableSymbolCell1);
            cellTable1.setBorder(Rectangle.NO_BORDER);
            rowImageTable.addCell(cellTable1);

            // The third column takes its image from the report's carrier signature file, while its
            // label, name and timestamp come from the other reviewer's data.
            PdfPTable tableSymbolCell3 = new PdfPTable(1);
            Image imageTwo;
            file = report.getCarrierSignature();
            if (file != null && file.exists()) {
                imageTwo = Image.getInstance(file.getPath());
            } else {
                imageTwo = image4;
            }
            imageTwo.scalePercent(90);
            imageTwo.setBorder(Rectangle.NO_BORDER);

            PdfPCell cellTitle3 = new PdfPCell(imageTwo);
            cellTitle3.setBorder(Rectangle.NO_BORDER);
            cellTitle3.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableSymbolCell3.addCell(cellTitle3);

            Paragraph par5 = new Paragraph("_____________________________", fontText3);
            PdfPCell cellTitleReading5 = new PdfPCell(par5);
            cellTitleReading5.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellTitleReading5.setBorder(Rectangle.NO_BORDER);
            tableSymbolCell3.addCell(cellTitleReading5);

            String text14= resources.getString(R.string.text_other_signature).toUpperCase();
            // The other reviewer's name is added on a new line only when present.
            if (null != report.getOtherData() && null != report.getOtherData().getName() && report.getOtherData().getName().length() > 0){
                text14 += "\n" + report.getOtherData().getName();
            }
            Paragraph par6 = new Paragraph(text14, fontText3);
            PdfPCell cellTitleReading6 = new PdfPCell(par6);
            cellTitleReading6.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellTitleReading6.setBorder(Rectangle.NO_BORDER);
            tableSymbolCell3.addCell(cellTitleReading6);

            // The other reviewer's time prints under the same rule as the driver and mechanic
            // times.
            if (progress == DVIRProgress.CERTIFIED_BY_OTHER.getCode() || report.getOtherData().getTimestamp() > 0){
                long reportDriversTimestamp = report.getOtherData().getTimestamp();
                reportDriversTimestamp = reportDriversTimestamp * 1000;

                String text16 = dateFormat.format(new Date(reportDriversTimestamp));
                Paragraph timea = new Paragraph(text16, fontText3);
                PdfPCell cellTitleReading4 = new PdfPCell(timea);
                cellTitleReading4.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellTitleReading4.setBorder(Rectangle.NO_BORDER);
                tableSymbolCell3.addCell(cellTitleReading4);
            }

            PdfPCell cellTable3 = new PdfPCell(tableSymbolCell3);
            cellTable3.setBorder(Rectangle.NO_BORDER);
            rowImageTable.addCell(cellTable3);

            // All three signature columns are added as one row.
            document.add(rowImageTable);
            // Pictures attached to the report, read only for the large variant below.
            List<PictureFile> images = report.getPictures();

            // Only the large variant with at least one picture gets a picture page.
            if (type && images.size() > 0){
                document.newPage();
                String picturesText = resources.getString(R.string.text_pictures).toUpperCase();
                Paragraph par2 = new Paragraph(picturesText, fontText);
                par2.setAlignment(Element.ALIGN_CENTER);

                document.add(par2);
                document.add(new Paragraph(" "));

                // Three columns, and the loop below always adds nine cells, giving a full
                // three-by-three grid.
                PdfPTable tableImages = new PdfPTable(3);
                tableImages.setWidthPercentage(100);
                // Nine slots fill the grid: with 4 pictures there are 4 images and 5 blank cells;
                // pictures after the ninth are not included.
                for (int i = 0; i < 9; i++){
                    PdfPCell cell1;
                    if (i < images.size()){
                        // Each picture is loaded from its file path and placed without a border.
                        Image pictureImage = Image.getInstance(images.get(i).getFile().getPath());
                        pictureImage.setBorder(Rectangle.NO_BORDER);
                        cell1 = new PdfPCell(pictureImage);
                    } else {
                        Phrase phrase = new Phrase(" ");
                        cell1 = new PdfPCell(phrase);
                    }

                    cell1.setPadding(5);
                    cell1.setBorder(Rectangle.NO_BORDER);
                    cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                    tableImages.addCell(cell1);
                }
                document.add(tableImages);
            }

            // True means every section was added; the file is finished when the finally block
            // closes the document.
            return true;
        } catch (IOException | DocumentException ex) {
            Utils.SendErrorToFirebaseCrashlytics("PDFHandler.createPDF: ", ex.getMessage());
            return false;
        } finally {
            // Closing the document on every path flushes the writer and ends the file output.
            document.close();
        }
    }

    /**
     * Appends one inspection point's remark to the remark of whoever is certifying, chosen by
     * progress: the driver data for driver or co-driver progress, the mechanic data for mechanic
     * progress, and the other data for other progress. It changes the report in place and does
     * nothing when type is true, when the target remark is null or when the point's remark is
     * empty. Because it only appends, running the small variant twice on the same report adds the
     * same point remarks again.
     */
    private static void fillRemarks(int progress, Report report, InspectionPoint point, boolean type, boolean needCarrierSignature){
        // Driver and co-driver certification both write to the driver data remark.
        if (progress == DVIRProgress.CERTIFIED_BY_DRIVER.getCode() || progress == DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode()){
            if (report.getDriverData().getRemark() != null
                    && point.getRemark().length() > 0
                    && !type){
                String remark = report.getDriverData().getRemark();
                // Appends with a comma separator only when text already exists: "Brakes" plus
                // "Tire low" gives "Brakes, Tire low", while "" plus "Tire low" gives "Tire low".
                remark = remark.length() > 0 ? remark + ", " + point.getRemark() : point.getRemark();
                report.getDriverData().setRemark(remark);
            }
        } else if (progress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()){
            if (report.getMechanicData().getRemark() != null
                    && point.getRemark().length() > 0
                    && !type){
                String remark = report.getMechanicData().getRemark();
                remark = remark.length() > 0 ? remark + ", " + point.getRemark() : point.getRemark();
                report.getMechanicData().setRemark(remark);
            }
        } else if (progress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
            if (report.getOtherData().getRemark() != null
                    && point.getRemark().length() > 0
                    && !type) {
                String remark = report.getOtherData().getRemark();
                remark = remark.length() > 0 ? remark + ", " + point.getRemark() : point.getRemark();
                // When a carrier signature is needed, the merged string built from the other
                // remark is also stored as the mechanic remark, so both sections on the comments
                // page print the same text.
                if (needCarrierSignature) {
                    report.getMechanicData().setRemark(remark);
                }
                report.getOtherData().setRemark(remark);
            }
        }
    }
}
