/*
 * Provides the behaviour these screens share: Turkish/English text tables chosen by the static
 * languageIndex, the link to DataService, and a set of dialogs identified by number. onResume and
 * onPause switch the service's keep-alive on and off, and onActivityResult attaches this activity
 * to the service again, starting the service when attachListener returns null. Dialogs use the
 * legacy showDialog flow. onCreateDialog builds each id once, mostly with empty placeholder text,
 * and onPrepareDialog rewrites the messages and button labels from the tables and instance fields
 * before every display. Fields such as dialogMessage, updateMessage or messageIndex must therefore
 * be set before showDialog is called. showMessage and onNetworkLost post their dialog work through
 * runOnUiThread, so they can be called from any thread.
 */
package com.veldavo.yildiz.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavo.yildiz.DataService;
import com.veldavo.yildiz.FlagBits;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.callback.ViewCallback;
import com.veldavo.yildiz.config.SessionInfo;
import com.veldavo.yildiz.theme.ListStyleSettings;

import java.util.Locale;

/**
 * Implements ServiceConnection so a bind can hand it the DataService, and ViewCallback so the
 * service can push table, row and message updates. In this class only showMessage does anything
 * among the ViewCallback display methods.
 */
public class AppActivity extends BaseActivity implements ServiceConnection,
		ViewCallback {

	/**
	 * The static fields below are shared by every instance of this class and last as long as the
	 * process, not as long as the activity.
	 */
	public static FlagBits settings;

	public static int defaultMode = 1;

	public static int retryCount = 0;

	public static int currentMode;

	/**
	 * pendingError starts as null while the other two start empty, so code that reads it has to
	 * check for null.
	 */
	public static String selectedCompany = "", pendingError = null, statusText = "";
	/**
	 * Through localeFor, column 0 of every two-column table maps to turkishLocale and column 1
	 * maps to englishLocale.
	 */
	public static final Locale turkishLocale = new Locale("tr"), englishLocale = new Locale("eng");
	/**
	 * Account and PIN status messages, one row per case and one column per language. Dialogs 54
	 * and 55 show messageTable[messageIndex][languageIndex], so messageIndex 1 with languageIndex
	 * 1 gives "Password is not verified".
	 */
	public static final String[][] messageTable = {
			{ "Sifre Onayland\u0131", "Password is verified" },
			{ "Kullan\u0131c\u0131 ad\u0131 / sifre hatal\u0131 yada lisans\u0131n\u0131z\u0131n s\u00fcresi bitmi\u015ftir.",
					"Password is not verified" },
			{ "Ayn\u0131 \u015fifre ile ba\u015fka bir kullan\u0131c\u0131 ba\u011fland\u0131\u011f\u0131 i\u00e7in ba\u011flant\u0131 kesildi",
					"Another connection is made with the same password" },
			{
					"Say\u0131n kullan\u0131c\u0131m\u0131z, \u015fifrenizin kullan\u0131m s\u00fcresi sona ermi\u015ftir. Abonelik i\u015flemleri veya bilgi i\u00e7in Vantora Go \u00c7a\u011fr\u0131 Merkezini +905550000000 #5 numaral\u0131 telefondan arayabilirsiniz.",
					"Dear user, your trial period is over. You will be still having information but at least 15 minutes delayed.\nYou may contact to our consumer services or our web site to having real-time financial data on your mobile phone. Also, you may buy additional licenses for Istanbul Stock Exchange or Izmir Futures and Options Exchange data by contacting our customer care hotline.\nYour PIN is :" },
			{
					"Telefon Kodu yanl\u0131\u015f, s\u0131f\u0131rlama i\u00e7in l\u00fctfen +905550000000'ten \u00c7a\u011fr\u0131 Merkezimiz ile irtibata ge\u00e7iniz",
					"This PIN is already in use...Please call Mobile Help Desk at 0555 000 00 00" },
			{ "PIN bilgileriniz eksik.", "Missing pin information" }

	};

	/**
	 * Chart interval labels for 1, 5 and 60 minutes and then daily, each a [Turkish, English] pair
	 * picked by languageIndex.
	 */
	public static final String[][] intervalNames = { { "1DK", "1MIN" },
			{ "5DK", "5MIN" }, { "60DK", "60MIN" }, { "G\u00dcNL\u00dcK", "DAILY" } };

	/**
	 * Column header keys per market field, each a [Turkish, English] pair, so index 0 is the
	 * Turkish key and index 1 the English one.
	 */
	public static final String[] volumeKeys = { "i.HACMi", "T.VOL" },
			highKeys = { "YUKSEK", "HIGH" },
			lowKeys = { "DUSUK", "LOW" },
			lastKeys = { "FiYAT", "LAST" },
			changeKeys = { "%FARK", "%CHANGE" },
			bidKeys = { "ALIS", "BID" },
			askKeys = { "SATIS", "ASK" };

	/**
	 * localeFor treats 0 as Turkish and any other value as English. Table lookups use the value
	 * directly as a column index, though, so only 0 and 1 are valid; a value of 2 makes every
	 * stringTable[row][languageIndex] throw ArrayIndexOutOfBoundsException.
	 */
	public static int languageIndex = 0;

	/**
	 * Four spaces, shown as the body of dialog 78. It is a per-instance field, so it can be
	 * changed before showDialog(78) because onPrepareDialog reads it again on each display.
	 */
	public String blankMessage = "    ";

	/**
	 * UI strings looked up by fixed row number throughout the code; for example, row 15 is OK, row
	 * 16 is CANCEL and row 71 is Please wait. Inserting or removing a row shifts every later
	 * number, so new rows go at the end. Some rows repeat the same text (rows 0 and 8 are both the
	 * daily label) and are kept separate because each number is referenced on its own.
	 */
	public static final String[][] stringTable = {
			{ "GUNLUK", "DAILY" },
			{ "1.SEANS", "SESSION 1" },
			{ "2.SEANS", "SESSION 2" },
			{ "ALIS", "BUY" },
			{ "SATIS", "SELL" },
			{ "SEMBOL EKLE", "ADD SYMBOL" },
			{ "DERINLIK", "DEPTH" },
			{ "GERCEKLESEN iSLEMLER", "TRADES" },
			{ "GUNLUK", "DAILY" },
			{ "SEANSLIK", "SESSION" },
			{ "LINE", "LINE" },
			{ "TAMAM", "DONE" },
			{ "HABERLER", "NEWS" },
			{ "HABER DETAYI", "NEWS DETAIL" },
			{ "SAYFAM", "PERSONAL PAGE" },
			{ "TAMAM", "OK" },
			{ "VAZGEC", "CANCEL" },
			{ "Piyasalar", "MARKETS" },
			{ "DEVAM", "CONTINUE" },
			{ "AYARLAR", "SETTINGS" },
			{ "\u00c7IKI\u015e", "EXIT" },
			{ "DUZENLE", "PREFERENCES" },
			{ "SiL", "ERASE" },
			{ "Yeni versiyon ula\u015f\u0131labilir durumda",
					"A newer version is now available" },
			{ "G\u00fcncellemek i\u00e7in y\u00fckleye t\u0131klay\u0131n\u0131z",
					"click download to update Vantora Go" },
			{ "uygulamas\u0131n\u0131 kullanmaya devam etmek i\u00e7in yeni versiyonu y\u00fcklemek zorundas\u0131n\u0131z !",
					"'s version is old. You must download and install the new version inorder to continue using the application" },
			{ "FLA\u015e HABER", "FLASH NEWS" },
			{ "CAGRI MERKEZI", "CALL CENTER" },
			{ "BAGLAN", "CONNECT" },
			{ "INDIR", "DOWNLOAD" },
			{ "TUM SEMBOLLER", "ALL SYMBOLS" },
			{ "ARACI KURUM DA\u011eILIMI", "BROKERAGE H. DISTRIBUTION" },
			{ "Column Se\u00e7", "CHOOSE COLUMN" },
			{ "DER\u0130NL\u0130K", "DEPTH" },
			{ "UYARI", "WARNING" },
			{ "HABERLERI GOSTER", "" },
			{ "DIGER", "OTHERS" },
			{ "ONCEKI ON HABER", "PREVIOUS 10 NEWS" },
			{ "SEMBOLUNU SILMEK ISTIYOR MUSUNUZ?",
					"WILL BE DELETED DO YOU CONFIRM?" },
			{ "ILK BES ALICI", "FIRST 5 BUYER" },
			{ "ILK BES SATICI", "FIRST 5 SELLER" },
			{ "Sembol listesi g\u00fcncelleniyor.L\u00fctfen bekleyiniz...",
					"Refreshing symbol list.Please wait..." },
			{ "TUM HABERLERI GOSTER", "SHOW ALL NEWS" },
			{ "ONCEKI ON HABER", "PREVIOUS 10 NEWS" },
			{ "BAR", "BAR" },
			{ "PIN", "PIN" },
			{ "D\u0130l", "LANGUAGE" },
			{ "Kaydetmek i\u00e7in tamama bas\u0131n\u0131z", "Press done button to save" },
			{ "Bu uygulama internet eri\u015fimi gerektirmektedir.L\u00fctfen cihaz\u0131n\u0131z\u0131n ayarlar\u0131n\u0131 kontrol ediniz",
					"This application requires internet connection.Please check your device settings" },
			{ "INTERNET YOK", "NO AVAILABLE NETWORK" },
			{ "ALICI", "BUYERS" },
			{ "SATICI", "SELLERS" },
			{ "CAGRI MERKEZI", "CALL CENTER" },
			{ "VANTORA WEB", "VANTORA WEB" },
			{ "UYELIK TIPINI SECINIZ", "CHOOSE MEMBERSHIP PACKET" },
			{ "6 AY 60TL", "6 MONTHS" },
			{ "12 AY 100TL", "12 MONTHS" },
			{ "AYLIK UYELIK", "MONTH MEMBERSHIP" },
			{ "KDV", "KDV" },
			{ "UYELIK PAKET UCRETLERI INDIRILIYOR",
					"DOWNLOADING MEMBERSHIP PACKET PRICES" },
			{ "UYELIK UCRETLERI ALINAMADI",
					"CANNOT DOWNLOAD MEMBERSHIP PACKET PRICES" },
			{ "BAGLANTI HATASI", "CONNECTION ERROR" },
			{ "TOPLAM TUTAR", "TOTAL PRICE" },
			{ "ISIM SOYISIM", "NAME LASTNAME" },
			{ "Kart No", "CARD NO" },
			{ "CCV", "CCV" },
			{ "S.K.T.", "EXP.D." },
			{ "KREDI KARTI BILGILERI", "CREDIT CARD INFORMATION" },
			{ "SATIN ALMA ISLEMI", "PURCHASE ORDER" },
			{ "GERCEKLESTIRILEMEDI", "FAILED" },
			{ "ILETILIYOR", "SENDING" },
			{ "L\u00fctfen bekleyiniz", "Please wait" },
			{ "TELEFON NUMARASI", "PHONE NUMBER" },
			{ "E-MAIL", "E-MAIL" },
			{ "POSTA KODU", "ZIP CODE" },
			{ "ADRES", "ADRESS" },
			{ "SEHIR", "CITY" },
			{ "ULKE", "COUNTRY" },
			{ "VERGI BILGILERI", "INVOICE INFORMATION" },
			{ "HATALI KULLANICI GIRDISI", "WRONG USER INPUT" },
			{
					"GIRMIS OLDUGUNUZ BILGILERDEN EN AZ BIR TANESI HATALI.LUTFEN DUZELTIP TEKRAR DENEYINIZ",
					"AT LEAST ONE OF THE VALUE YOU HAVE ENTERED IS INVALID.PLEASE FIX IT AND TRY AGAIN." },
			{ "HATA", "ERROR" },
			{ "LISANS BILGILERI", "LICENCE INFORMATION" },
			{ "LISANS", "LICENCE" },
			{ "BASLANGIC TARIHI", "STARTING DATE" },
			{ "BITIS TARIHI", "EXPIRE DATE" },
			{ "SON KULLAMA TARIHI", "EXPIRE DATE" },
			{ "LISANS SECIMI", "CHOOSE LICENCE" },
			{ "HAKKINDA", "ABOUT" },
			{ "LISANS BILGILERINI GOSTER >>",
					"SHOW LICENCE INFORMATION >>" },
			{
					"Sat\u0131n alaca\u011f\u0131n\u0131z lisans mevcut ay\u0131n ba\u015f\u0131ndan itibaren \u00fccretlendirilir",
					"Requested licence will be priced from the beginning of the current month" },
			{ "Lisans bilgileri yukleniyor",
					"Licence information is downloading" },
			{ "SATIN AL", "PURCHASE" },
			{ "Pin ayarlar\u0131n\u0131z g\u00fcncelleniyor", "Updateing pin settings" },
			{
					"Sat\u0131n alma i\u015flemi gercekle\u015fti.Ancak pin durumu g\u00fcncellenemedi.Destek almak icin ca\u011fr\u0131 merkezini arayabilir yada 3dk gecikmeli kullanmaya devam edebilirsiniz.",
					"Purchase order completed but pin state has not updated.For support you can contact to the Vantora Call Center or you can continue using Vantora Go with 3min delay." },
			{ "Hatal\u0131", "invalid" },
			{ "deger", "value" },
			{ "son kullanma tarihi", "expire date" },
			{ "Al\u0131m Sat\u0131m", "Trade" },
			{ "Hesap No", "Account No" },
			{ "Kullan\u0131c\u0131 Ad\u0131", "Username" },
			{ "\u015eifre", "Password" },
			{ "Detay", "Details" },
			{ "\u0130L\u0130\u015eK\u0130L\u0130 HABERLER", "Related News" },
			{ "Ili\u015fkili haber basliklari al\u0131namad\u0131.",
					"Cannot download news headers." },
			{ "Ili\u015fkili Haber Ba\u015fl\u0131\u011f\u0131", "News Detail" },
			{ "Ili\u015fkili haber i\u00e7erigi al\u0131namad\u0131.",
					"Cannot download news details." },
			{ "Haber hat\u0131rlat\u0131c\u0131s\u0131 silinecektir onayl\u0131yor musunuz?",
					"News reminder will be deleted do you confirm?" },
			{ "Pin atamas\u0131 yap\u0131lamad\u0131.", "An error occured during pin assignment." },
			{ "Tekrar dene", "Try again" },
			{
					"Formda yer alan bilgiler, y\u00fcr\u00fcrl\u00fckte olan BIST Bilgi Da\u011f\u0131t\u0131m S\u00f6zle\u015fmesi H\u00fck\u00fcmlerince istenmektedir. Bilgiler, BIST'ye bildirilece\u011finden sorumlulu\u011fu kullan\u0131c\u0131ya aittir. Bilgilerin yanl\u0131\u015f olmas\u0131 durumunda, BIST yay\u0131n\u0131n\u0131z\u0131n durdurulmas\u0131n\u0131 isteyebilir.",
					"Formda yer alan bilgiler, y\u00fcr\u00fcrl\u00fckte olan BIST Bilgi Da\u011f\u0131t\u0131m S\u00f6zle\u015fmesi H\u00fck\u00fcmlerince istenmektedir. Bilgiler, BIST'ye bildirilece\u011finden sorumlulu\u011fu kullan\u0131c\u0131ya aittir. Bilgilerin yanl\u0131\u015f olmas\u0131 durumunda, BIST yay\u0131n\u0131n\u0131z\u0131n durdurulmas\u0131n\u0131 isteyebilir." },
			{ "Kullan\u0131c\u0131 Bilgileri", "User Information" },
			{
					"Eksik bilgi girdiniz. \n L\u00fctfen bilgilerinizi d\u00fczeltip tekrar deneyiniz.",
					"You have entered an invalid information. \n Please correct the information and try again." },
			{ "Google C2DM servisine ba\u011flan\u0131lamad\u0131.Ba\u011flant\u0131 s\u00fcresi doldu.",
					"Cannot be connected to the Google C2DM service.Connection timeout." },
			{
					"Hat\u0131rlat\u0131c\u0131 devre d\u0131\u015f\u0131 b\u0131rak\u0131ld\u0131.Hat\u0131rlat\u0131c\u0131y\u0131 ayarlar dan etkinle\u015ftirebilirsiniz.",
					"Reminder has been disabled.You can enable it from settings." },
			{ "Hat\u0131rlat\u0131c\u0131 kapat\u0131lacak.Devam etmek istiyor musunuz?",
					"Reminder will be disabled.Do want to continue?" },
			{
					"C2DM i kullanabilmek i\u00e7in google hesab\u0131n\u0131zla oturum a\u00e7man\u0131z gerekiyor.",
					"Inorder to use C2DM you must sign in with your google account." },
			{
					"Google hesap \u015fifre/kullan\u0131c\u0131 ad\u0131n\u0131z hatal\u0131.L\u0131tfen d\u00fczelttikten sonra tekrar deneyiniz.",
					"Password/Username of your google account is wrong.Please correct it and try again." },
			{
					"C2DM vantora server inda bir hata olu\u015ftu.L\u00fctfen \u00e7agr\u0131 merkezimizi aray\u0131n\u0131z.",
					"An error has occured on vantora C2DM server.Please call our call center." },
			{ "Cihaz\u0131n\u0131z C2DM i desteklemiyor.",
					"Your device does not suppor C2DM" },
			{ "Google C2DM servisine ba\u011flan\u0131lamad\u0131.",
					"Cannot be connected to the Google C2DM service." },
			{
					"Telefonunuza \u00e7ok fazla C2DM kullanan uygulama y\u00fcklenmi\u015f.Bir k\u0131sm\u0131n\u0131 sildikten sonra tekrar deneyiniz",
					"There are too many applications using C2DM in your phone.Please uninstall some other and try again." },
			{ "Kapat", "Close" },
			{ "KISISEL SAYFADA \nHABERLERI G\u00d6STER",
					"SHOW NEWS ON \nPERSONAL PAGE" },
			{ "En fazla %s sembol ekleyebilirsiniz.",
					"You cannot add more than %s symbol." },
			{ "Ili\u015fkili Haber Detay\u0131", "News Details" },
			{ "Kabul ediyorum", "I accept" },
			{ "Kabul etmiyorum", "I decline" },
			{ "Kullan\u0131c\u0131 S\u00f6zle\u015fmesi", "User Agreement" },
			{ "Kullan\u0131c\u0131 s\u00f6zle\u015fmesi y\u00fcklenemedi. L\u00fctfen daha sonra tekrar deneyiniz.",
					"Cannot load customer agreement. Please try again later." },
			{
					"Giri\u015f yapmak istemezseniz 15dk gecikme ile verileri izleyebilirsiniz.",
					"You can watch 15min delayed data without sign in." },
			{
					"Yeni BIST d\u00fczenlemeleri uyar\u0131nca anl\u0131k veri takip edebilmek i\u00e7in m\u00fc\u015fteri giri\u015fi yapmal\u0131s\u0131n\u0131z.",
					"Due to the new BIST regulations,you have to sign in inorder to watch stream data." },
			{ "15dk Gecikmeli", "15min Delayed" },
			{ "Oturum A\u00e7", "Sign in" },
			{ "EVET", "YES" },
			{ "HAYIR", "NO" },
			{ "Kurum Se\u00e7imi", "Company Selection" },
			{ "Kurumu Unut", "Forget Company" },
			{ "Piyasa Fiyatli", "Market Price" },
			{
					"Bilinmeyen bir hata olu\u015ftu bir \u00f6nceki sayfaya y\u00f6nlendiriliyorsunuz.",
					"An Unkown error has occured.You will be redirected to the previous page." },
			{ "Sembol Se\u00e7imi", "Symbol Selection" },
			{ "Sayfama Ekle", "Add to myPage" },
			{ "Sayfamdan \u00e7\u0131kar", "Remove from myPage" },
			{ "sembol\u00fc sayfam listenizden \u00e7\u0131kart\u0131lm\u0131\u015ft\u0131r",
					"has been removed from mypage list." },
			{ "sembol\u00fc sayfam listenize eklenmi\u015ftir",
					"has been added to mypage list." },
			{ "Giri\u015f", "Enter" },
			{ "Girdi\u011finiz kritere ait haber bulunamad\u0131.",
					"Girdi\u011finiz kritere ait haber bulunamad\u0131." },
			{ "Aran\u0131yor...", "Searching..." },
			{ "Haberler al\u0131n\u0131yor...", "Downloading news..." },
			{ "Arama kriteri en az iki karakter uzunlu\u011funda olmal\u0131d\u0131r.",
					"Search criteria lenght must be at least two charecters." },
			{ "Trader zaman a\u015f\u0131m\u0131", "Trade Timeout" },
			{ "dk.", "mn." },
			{
					"Uygulamay\u0131 uzun s\u00fcredir kullanmad\u0131\u011f\u0131n\u0131z i\u00e7in trader oturumunuz kapat\u0131ld\u0131.",
					"Since you haven't been using application for a long time, trader sessions have been closed." },
			{ "M\u00fc\u015fteri Giri\u015fi", "Customer Enterance" },
			{ "Vantora Go Web", "Vantora Go Web" },
			{ "Market", "Market" },
			{ "", "" },
			{ "Y\u00fckleniyor", "Loading" },
			{
					"Turkcell T30 kullan\u0131c\u0131lar\u0131 uygulamay\u0131 anl\u0131k verilerle izleyebilir. Kay\u0131t icin wi-fi ba\u011flant\u0131n\u0131z\u0131 devre d\u0131\u015f\u0131 b\u0131rak\u0131p Turkcell internet \u00fczerinden uygulamay\u0131 bir kez a\u00e7man\u0131z yeterlidir.",
					"Turkcell T30 users can use the application with live data for the next 3 months.In order to register, users must disable their wi-fi and start the application while their Turkcell internet enabled for once." },
			{ "Kampanya", "Campaign" },
			{ "Ba\u011flant\u0131 tipi al\u0131n\u0131rken hata olu\u015ftu. L\u00fctfen daha sonra tekrar deneyiniz.",
					"An error occured during the download of the connection type. Please try again later." },
			{ "Telefon idsi al\u0131namad\u0131.Vantora cagr\u0131 merkezini arayarak teknik destek alabilirsiniz. ",
					"Cannot get phone ime number please connact vantora call center." },
			{ "Ayn\u0131 User/\u015fifre ile ba\u015fka bir kullan\u0131c\u0131 ba\u011fland\u0131\u011f\u0131 i\u00e7in ba\u011flant\u0131 kesiliyor.",
					"Ayn\u0131 User/\u015fifre ile ba\u015fka bir kullan\u0131c\u0131 ba\u011fland\u0131\u011f\u0131 i\u00e7in ba\u011flant\u0131 kesiliyor." },
			{ "Kademe Analizi", " Price Level Analysis" },
			{ "Takas \u0130\u015flemleri", "Swap Transactions" },
			{ "\u0130ndikat\u00f6rler", "Indicators" },
			{ "Takasbank'tan al\u0131nan menkul k\u0131ymet baz\u0131nda saklama bakiyelerine ait veriler tekrar yay\u0131nlanamaz.\nTakas i\u015flemleri T+2 (i\u015flem g\u00fcn\u00fcn\u00fcn ikinci i\u015f g\u00fcn\u00fc) ger\u00e7ekle\u015ftirildi\u011finden, Takasbank taraf\u0131ndan yay\u0131nlananan saklama bakiyelerine, hen\u00fcz takas\u0131 ger\u00e7ekle\u015fmemi\u015f i\u015flemler yans\u0131mamaktad\u0131r.\nVeri yay\u0131n\u0131nda olu\u015fabilecek aksakl\u0131klar, bilginin ula\u015famamas\u0131, hatal\u0131 olmas\u0131, veri yay\u0131n sistemindeki performans d\u00fc\u015fmesi veya kesinti olmas\u0131 halinde kullan\u0131c\u0131lar\u0131n u\u011frayabilece\u011fi zararlardan Takasbank sorumlu de\u011fildir.\nYay\u0131nlara ili\u015fkin yat\u0131r\u0131mc\u0131 \u015fikayetleri i\u00e7in irtibat;\nTAKASBANK\nIMKB TAKAS ve SAKLAMA Bankas\u0131 A.\u015e\nMerkez Mah. Merkez Cad. No:6\n34381 \u015ei\u015fli-\u0130stanbul-T\u00fcrkiye\nTelefon: +90 212 315 25 25(pbx)\nM\u00fc\u015fteri Hizmet Yetkilisi: +90 212 315 25 22/8\nFaks: +90 212 315 25 26\nE-mail: bilgi@takasbank.com.tr",
					"The data of storage balances on the basis of securities which is taken from Takasbank can not be republished.\nDue to occur at T+2 ( second business day of the trading day) the custody transactions, unrealized exchange transactions does not yet reflect to storage balances is published by Takasbank.\nTakasbank is not responsible for any damages incurred by users in case of possible breakdown,unable to reach the information,being faulty,decreasing in performance or interruption on data broadcasting system\nContact for the investor complaints related to publications;\nTAKASBANK\nIMKB TAKAS ve SAKLAMA Bankas\u0131 A.\u015e\nMerkez Mah. Merkez Cad. No:6\n34381 \u015ei\u015fli-\u0130stanbul-T\u00fcrkiye\nPhone: +90 212 315 25 25(pbx)\nCustomer Service: +90 212 315 25 22/8\nFax: +90 212 315 25 26\nE-mail: bilgi@takasbank.com.tr" },
			{ "Bilgi", "Info" },
			{ "Say\u0131n kullan\u0131c\u0131m\u0131z, derinlik fonksiyonu gecikmeli versiyonda \u00e7al\u0131\u015fmamaktad\u0131r Abonelik i\u015flemleri veya bilgi i\u00e7in Vantora Go \u00c7a\u011fr\u0131 Merkezini +905550000000 #5 numaral\u0131 telefondan arayabilirsiniz.",
					"Dear user, you should buy licance for this function. Please call the customer care at +905550000000 phone number for subscription or getting information. " },
			{ "Sermaye Art\u0131r\u0131mlar\u0131", "Capital Expenditures" },
			{ "\u0130ste\u011finize ili\u015fkin sermaye artt\u0131r\u0131mlar\u0131 verisi bulunmamaktad\u0131r.",
					"The data you requested for capital expendenditures is not found." },
			{ "Haber Alarm\u0131", "News Alarm" },
			{ "Say\u0131n kullan\u0131c\u0131m\u0131z,  haber alarm\u0131 fonksiyonu gecikmeli versiyonda \u00e7al\u0131\u015fmamaktad\u0131r. Abonelik i\u015flemleri veya bilgi i\u00e7in Vantora Go \u00c7a\u011fr\u0131 Merkezini +905550000000 #5 numaral\u0131 telefondan arayabilirsiniz.  ",
					"Dear user, you should buy licance for this function. Please call the customer care at +905550000000 phone number for subscription or getting information. " },
			{ "Say\u0131n kullan\u0131c\u0131m\u0131z,  arac\u0131 kurumlar da\u011f\u0131l\u0131m\u0131 fonksiyonu gecikmeli versiyonda \u00e7al\u0131\u015fmamaktad\u0131r. Abonelik i\u015flemleri veya bilgi i\u00e7in Vantora Go \u00c7a\u011fr\u0131 Merkezini +905550000000 #5 numaral\u0131 telefondan arayabilirsiniz. ",
					"Dear user, you should buy licance for this function.. Please call the customer care at +905550000000 phone number for subscription or getting information. : " },
			{ "Say\u0131n kullan\u0131c\u0131m\u0131z,  takas i\u015flemleri fonksiyonu gecikmeli versiyonda \u00e7al\u0131\u015fmamaktad\u0131r. Abonelik i\u015flemleri veya bilgi i\u00e7in Vantora Go \u00c7a\u011fr\u0131 Merkezini +905550000000 #5 numaral\u0131 telefondan arayabilirsiniz. ",
					"Dear user, you should buy licance for this function. Please call the customer care at +905550000000 phone number for subscription or getting information.\nPIN : " },
			{ "Say\u0131n kullan\u0131c\u0131m\u0131z,  sermaye art\u0131r\u0131mlar\u0131 fonksiyonu gecikmeli versiyonda \u00e7al\u0131\u015fmamaktad\u0131r. Abonelik i\u015flemleri veya bilgi i\u00e7in Vantora Go \u00c7a\u011fr\u0131 Merkezini +905550000000 #5 numaral\u0131 telefondan arayabilirsiniz. ",
					"Dear user, you should buy licance for this function. Please call the customer care at +905550000000 phone number for subscription or getting information.\nPIN : " },
			{ "Say\u0131n kullan\u0131c\u0131m\u0131z, kademe analizi fonksiyonu gecikmeli versiyonda \u00e7al\u0131\u015fmamaktad\u0131r. Abonelik i\u015flemleri veya bilgi i\u00e7in Vantora Go \u00c7a\u011fr\u0131 Merkezini +905550000000 #5 numaral\u0131 telefondan arayabilirsiniz. ",
					"Dear user, you should buy licance for this function. Please call the customer care at +905550000000 phone number for subscription or getting information. " },
			{ "Say\u0131n kullan\u0131c\u0131m\u0131z,  hat\u0131rlat\u0131c\u0131 fonksiyonu gecikmeli versiyonda \u00e7al\u0131\u015fmamaktad\u0131r. Abonelik i\u015flemleri veya bilgi i\u00e7in Vantora Go \u00c7a\u011fr\u0131 Merkezini +905550000000 #5 numaral\u0131 telefondan arayabilirsiniz. ",
					"Dear user, you should buy licance for this function. Please call the customer care at +905550000000 phone number for subscription or getting information. " },
			{ "Viop hesab\u0131n\u0131z bulunmamaktad\u0131r", " There is no VIOP account" },
			{ "Kredili hesab\u0131n\u0131z bulunmamaktad\u0131r", " There is no Credit account" },
			{ "Borsa \u0130stanbul d\u00fczenlemeleri gere\u011fi pin kullan\u0131m\u0131 yerine kullan\u0131c\u0131 ad\u0131 ve \u015fifre yap\u0131s\u0131na ge\u00e7ilmi\u015ftir, l\u00fctfen not ediniz.",
					" Borsa \u0130stanbul d\u00fczenlemeleri gere\u011fi pin kullan\u0131m\u0131 yerine kullan\u0131c\u0131 ad\u0131 ve \u015fifre yap\u0131s\u0131na ge\u00e7ilmi\u015ftir, l\u00fctfen not ediniz." },
			{ "Kullan\u0131c\u0131 Id en az 4 haneli olmal\u0131.",
					" Kullan\u0131c\u0131 Id en az 4 haneli olmal\u0131." },
			{ "Kullan\u0131c\u0131 bilgilerinizi al\u0131n\u0131z.",
					" Kullan\u0131c\u0131 bilgilerinizi al\u0131n\u0131z." },
			{ "\u015eifre bilgileri en az 8 haneli, Kullan\u0131c\u0131 Ad\u0131 en az 4 haneli olmal\u0131d\u0131r. Kontrol ediniz.",
					" \u015eifre bilgileri en az 8 haneli, Kullan\u0131c\u0131 Ad\u0131 en az 4 haneli olmal\u0131d\u0131r. Kontrol ediniz." },
			{ "\u015eifre de\u011fi\u015fikli\u011fi ba\u015far\u0131l\u0131.", " Password change successful." },
			{ "\u015eifre en az 8 haneli olmal\u0131.", " Password must be at least 8 digits." },
			{ "Kullan\u0131c\u0131 ID yada \u015eifre hatal\u0131.", " User ID or password is incorrect." },
			{ "KULLANICI ID", " USER ID" },
			{ "Kullan\u0131c\u0131 Id al\u0131namad\u0131, tekrar deneyiniz.",
					" Could not get User ID, please try again." },
			{ "\u015e\u0130FREM\u0130 HATIRLA", "PASSWORD REMEMBER" },
			{ "\u015eifre De\u011fi\u015ftir", " Change Password" },
			{ "Al", "Buy" },
			{ "Sat", "Sell" },
			{ "F\u0130LTRELER", " FILTERS" },
			{ "\u00dcLKEYE G\u00d6RE", " BY COUNTRY" },
			{ "\u00d6NEM DERECES\u0130NE G\u00d6RE", " BY SEVERITY" },
			{ "F\u0130LTRELE", " FILTER" },
			{ "F\u0130LTREY\u0130 TEM\u0130ZLE", " CLEAN FILTER" },
			{ "BU TAR\u0130HTEN:", "FROM DATE:" },
			{ "Takvim", " Calendar" },
			{ "ARA", "SEARCH" },
			{ "\u00d6ZEL ARAMA", "SPECIAL SEARCH" },
			{ "HIZLI ARAMA", " QUICK SEARCH" },
			{ "BUG\u00dcN", " TODAY" },
			{ "YARIN", " TOMORROW" },
			{ "BU HAFTA", " THIS WEEK" },
			{ "GELECEK HAFTA", " NEXT WEEK" },
			{ "BU AY", "THIS MONTH" },
			{ "GELECEK AY", " NEXT MONTH" },
			{ "ARA", "SEARCH" },
			{ "D\u00fc\u015f\u00fck", "Low" },
			{ "Normal", " Normal" },
			{ "Y\u00fcksek", "High" },
			{ "Filtreleme kriterlerine uyan haber bulunamad\u0131",
					"News were not found matching the filtering criteria" },
			{ "Se\u00e7ilen zaman dilimi i\u00e7in kay\u0131t bulunamad\u0131",
					"No records were found for the selected period of time" },
			{ "Data al\u0131namad\u0131", "Failed to get data" },
			{ "Filtre Hatas\u0131", "Filtre Hatas\u0131" },
			{ "Filtreleme yapmak i\u00e7in tabloda veri olmas\u0131 gerekir.Arama yaparak tabloda veri olmas\u0131n\u0131 sa\u011flayabilirsiniz",
					"Filtreleme yapmak i\u00e7in tabloda veri olmas\u0131 gerekir.Arama yaparak tabloda veri olmas\u0131n\u0131 sa\u011flayabilirsiniz" },
			{ "\u00dcLKE:", "COUNTRY:" },
			{ "\u00dcLKE SE\u00c7\u0130L\u0130", "COUNTRY SELECTED" },
			{ "\u00d6NEM:", "SEVERITY:" },
			{ "\u00d6nem Se\u00e7imi", "Choose Severity" },
			{ "\u00dclke Se\u00e7imi", "Choose Country" },
			{ "\u00d6nceki", "Previous" },
			{ "Beklenen", "Expected" },
			{ "A\u00e7\u0131klanan", "Disclosed" },
			{ "BU TAR\u0130HE:", "TO DATE:" },
			{ "UYARI:", "WARNING:" },
			{ " listenizden silinmi\u015ftir.", " has been deleted from the list." },
			{ " listenizden silinmi\u015ftir.", " has been added from the list." },
			{ " Aktif Kurumu Unut", "Forget Active Corporation" },
			{ " Kurumlar", "Corporations" },
			{ " Kurum De\u011fi\u015ftir", "Change Corporations" },
			{ "AORT:", "WAVG:" },
			{ "ALI\u015e AORT", "BUYING WAVG" },
			{ "SATI\u015e AORT", "SELLING WAVG" },
			{ "F\u0130YAT", "PRICE" },
			{ "TOPLAM LOT", "TOTAL LOT" },
			{ "Y\u00dcZDE", "PERCENTANGE" },
			{ " ALI\u015e LOT", " BUY LOT" },
			{ " SATI\u015e LOT", " SELL LOT" },
			{ " GRAF\u0130K", "CHART" },
			{ " MKK'dan al\u0131nan ve Takasbank tarafindan |05.10.2012| ile |05.10.2012| tarihleri aras\u0131 yay\u0131nlanan menkul ve k\u0131ymet baz\u0131nda hesap bakiyeleri:\n",
					"The securities and account balances on the bases of securities which are established between |05.10.2012| and |05.10.2012| by Takasbank and taken by MKK" },
			{ " NOT: 1- Her k\u0131ymet i\u00e7in verilen toplam bilgileri, MKK nezdinde kayden izlenen hisse senedi toplanlaridir.\nNOT: 2- Hisse senedi baz\u0131nda ve \u00fcye detayinda verilen saklama bilgilerinin toplam\u0131 ile Takasbank taraf\u0131ndan verilen toplam aras\u0131nda olu\u015fan fark di\u011fer \u00fcyelerden (kapal\u0131 arac\u0131 kurumlar i\u00e7in a\u00e7\u0131lan hesaplar, icral\u0131 hesaplar ve takas i\u015flemlerinden ba\u011f\u0131ms\u0131z olarak Takasbank tarafindan kullan\u0131lmak \u00fczere  a\u00e7\u0131lan hesaplar) kaynaklanmaktad\u0131r.\n",
					"NOTE: 1- The total information is given for each asset,is the sum of shares which is monitored by MKK in records.\nNOTE: 2- The difference which is occured between the sum of the storage information is given in member detail and on the basis of stock and the total is given by Takasbank results from the other members" },
			{ "Ba\u015flang\u0131\u00e7 Tarihi", "Start Date" },
			{ "Biti\u015f Tarihi", "End Date" },
			{ "Listele", "List" },
			{ "Tarih", "Date" },
			{ "B\u00f6l\u00fcnme Oranlar\u0131", "Cleavage Rate" },
			{ "Bedelli %", " Paid %" },
			{ "Bedelsiz %", " Free %" },
			{ "Temett\u00fc %", "Dividend %" },
			{ "Kullan\u0131c\u0131 ID", "User ID" },
			{ "\u015eifre", "Password" },
			{ "\u015eifremi hat\u0131rla", " Password Remember " },
			{ "\u015eifre De\u011fi\u015ftir", "Password Change" },
			{ "Lisans sat\u0131n almak i\u00e7in \u00c7a\u011fr\u0131 Merkezimizi arayabilirsiniz.",
					"You can contact our Call Center to purchase a license." },
			{ "15dk Gecikmeli", "15mn delayed" },
			{ "Kullan\u0131uc\u0131 Ad\u0131", "User ID" },
			{ "Eski \u015eifre", " Old Password" },
			{ "Yeni \u015eifre", "New Password" },
			{ "Yeni \u015eifre Tekrar", "Again New Password" },
			{ "Giri\u015f", "Login" },
			{ "De\u011fi\u015ftir", "Change" },
			{ "\u0130ptal", "Cancel" },
			{ "Set language to English ", "Dili T\u00fcrk\u00e7e yap" },
			{ "Data Grafi\u011fi", "Data Chart" },
			{ "Basit Hareketli Uygulama", "Simple Moving Average" },
			{ "\u00dcssel Hareketli Uygulama", "Exponential Moving Average" },
			{ "Periyot", " Period" },
			{ "Renk", "Color" },
			{ "Alt Pencere", "Sub Chart" },
			{ "Ekle", "Add" },
			{ "Geri", "Back" },
			{ "ALAN", "BUYER" },
			{ "NETLOT", "NETSIZE" },
			{ "NETTUZ", "%NET" },
			{ "MAL\u0130YET", " AVG.PR" },
			{ "ALI\u015eLOT", "BUYSIZE" },
			{ "SATISLOT", "SELLSIZE" },
			{ "SATAN", "SELLER" },
			{ "\u0130lk 5 Al\u0131c\u0131", "Top 5 Buyers" },
			{ "\u0130lk 5 Sat\u0131c\u0131", "Top 5 Sellers" },
			{ "Net Lot", "Net Size" },
			{ "Y\u00fczde", "Percent" },
			{ "Maliyet", "Cost" },
			{ "D\u0130\u011eERLER\u0130", "OTHERS" },
			{ "Derinlik Bulunamad\u0131", "Depth not found" }
	};

	/**
	 * The messageTable row that dialogs 54 and 55 display. The value is read in onPrepareDialog,
	 * so it must be set before showDialog(54) or showDialog(55). Because it is static, a value set
	 * by one screen is still in place when another screen opens the dialog.
	 */
	public static int messageIndex = 0;

	/**
	 * Row 139 is the unknown-error message saying the user will be sent back to the previous page.
	 * Its column is read once, when the activity object is constructed, so a later change to
	 * languageIndex leaves this text in the old language until errorMessage is assigned again.
	 */
	protected String errorMessage = stringTable[139][languageIndex];
	/**
	 * The last text passed to showMessage. Dialog 51 reads it in onPrepareDialog on every display,
	 * not when the dialog is created.
	 */
	public String updateMessage = "";
	/**
	 * Stops onNetworkLost from posting dialog 57 again while it is up. It is set to true after
	 * showDialog(57) and back to false when the dialog's continue button is pressed.
	 */
	private boolean networkDialogShown = false;
	public boolean offlineMode = false;
	/**
	 * Body of dialog 50, read again each time that dialog is shown.
	 */
	public String dialogMessage = "";
	/**
	 * Per-instance counter that lets showMessage show dialog 51 only once. The first call raises
	 * it from 0 to 1 and nothing in this class lowers it, so later calls only update updateMessage
	 * and return.
	 */
	int updateDialogCount = 0;

	/**
	 * Static record of the last button pressed in VersionUpdateDialog: true after the download
	 * button, false after the other button.
	 */
	public static boolean updateAccepted = false;

	/**
	 * Assigned in onResume, so it is null until the activity is first resumed.
	 */
	public Resources resources;

	/**
	 * The display rotation the screen was built for: 0 is portrait.
	 */
	public int orientation;

	/**
	 * Current service handle. onActivityResult sets it through attachListener, onServiceConnected
	 * sets it from the binder, and onServiceDisconnected clears it. It is null after
	 * attachListener returns null or the connection drops, so callers have to check it.
	 */
	public DataService dataService;

	/**
	 * Locale of the active language column, used for case conversion such as the upper-case button
	 * labels of dialog 89.
	 */
	public static Locale currentLocale() {
		return localeFor(languageIndex);
	}

	/**
	 * Only index 0 maps to Turkish; every other value, including ones outside the table range,
	 * gives englishLocale.
	 */
	public static Locale localeFor(int index) {
		return index == 0 ? turkishLocale : englishLocale;
	}

	/**
	 * In this class the flag is only logged, in onResume.
	 */
	public static boolean companyListUpdateNeeded = true;
	/**
	 * Set from elapsedRealtime when the class loads and updated by onUserInteraction on every
	 * screen. elapsedRealtime counts from boot and includes deep sleep, so subtracting this value
	 * from it gives idle time even across screen-off periods.
	 */
	public static long lastInteractionTime = SystemClock.elapsedRealtime();

	// Puts source[j] at position i, where indexes[j] == i.
	public static String[] reorderByIndex(String[] source, int[] indexes) {

		// temp has source.length slots while the loops run over indexes.length, so any slots past
		// indexes.length stay null when source is longer.
		String[] temp = new String[source.length];

		// For each target slot i, a linear search finds the j where indexes[j] == i, so the work
		// grows with the square of the index count. Example: source {a,b,c} with indexes {2,0,1}:
		// i=0 finds j=1 and takes b, i=1 finds j=2 and takes c, i=2 finds j=0 and takes a, giving
		// {b,c,a}.
		for (int i = 0; i < indexes.length; i++) {
			int j = 0;
			// When a value repeats in indexes, the first matching j wins. When i is absent, the
			// loop ends with j == indexes.length, and the next line reads source at that position,
			// which throws ArrayIndexOutOfBoundsException unless source is longer than indexes.
			for (j = 0; j < indexes.length; j++) {
				if (indexes[j] == i) {
					break;
				}
			}
			temp[i] = source[j];
		}

		return temp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The call is static on DataService, so keep-alive belongs to the service and not to this
		// instance. It is switched on whenever one of these screens comes to the front and off in
		// onPause, and the two calls have to stay paired.
		DataService.setKeepAlive(true);
		// Resources are fetched again on every resume, so they follow configuration changes such
		// as locale or orientation.
		resources = getResources();
		logMessage("isCompanyListUpdateFromServerNeeded : " + companyListUpdateNeeded);

	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Android calls onUserInteraction for each touch, key or trackball event before
		// dispatching it. Recording the time here in a static field lets idle time be measured
		// across every screen, not just the current one.
		lastInteractionTime = SystemClock.elapsedRealtime();

	}

	@Override
	protected void onPause() {
		super.onPause();
		DataService.setKeepAlive(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {

			// Result codes 900 and 909 both end this activity with result 900, so a parent that
			// also uses this handler finishes in turn and passes the code further up. The return
			// skips the service attach below, since the activity is closing.
			if (resultCode == 900 || resultCode == 909) {
				setResult(900);
				finish();
				return;
			}

			// 903 attaches in mode 0 and marks the service busy. Any exception here, such as a
			// null handle from attachListener, is logged, and execution continues to the attach
			// below.
			if (resultCode == 903) {
				dataService = DataService.attachListener(this, 0);
				dataService.setBusy(true);
			}

		}

		catch (Exception e) {
			logError(e);
		}

		// Every result code except 900 and 909 ends with an attach in mode 1, which replaces any
		// handle taken in the 903 branch. A null return starts the service with an intent;
		// otherwise setService receives the live handle.
		dataService = DataService.attachListener(this, 1);
		if (dataService == null) {
			Intent intent = new Intent(this, DataService.class);
			startService(intent);
		} else {
			setService(dataService);
		}

	}

	/**
	 * Empty body, and the same goes for showColumns, showIndex, showFloats and showRows below.
	 * Data the service pushes through these callbacks is dropped unless an override displays it.
	 */
	@Override
	public void showTable(int flags, int rowCount, String[][] cells) {
	}

	@Override
	public void showColumns(int[] head, String[] names, int[] ids,
			boolean isSnapshot) {
	}

	@Override
	public void showIndex(int index) {
	}

	@Override
	public void showFloats(float[][] rowValues) {
	}

	@Override
	public void showRows(String[][] rowValues) {
	}

	@Override
	public void showMessage(String message) {

		// The message is stored before the runnable is posted, so when dialog 51 is prepared it
		// shows the latest message even if the UI thread runs the runnable later.
		updateMessage = message;
		runOnUiThread(new Runnable() {
			public void run() {
				// The count is checked and raised on the UI thread, so only one call over the life
				// of this instance gets through. Later calls keep updating updateMessage but never
				// show the dialog again.
				if (updateDialogCount < 1) {
					updateDialogCount++;
				} else {
					return;
				}
				try {
					// Any exception from showDialog is printed and the message is dropped, but the
					// counter has already been raised, so no later message is shown either.
					showDialog(51);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Empty body; onActivityResult calls it with a non-null handle right after a successful
	 * attach.
	 */
	@Override
	public void setService(DataService dataService) {
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {

		// Flash-news dialog: the body comes from dialogMessage, the title from row 26 and the
		// button label from row 122, which reads Close in English.
		case 50:
			((AlertDialog) dialog).setMessage(dialogMessage);
			((AlertDialog) dialog).setTitle(stringTable[26][languageIndex]);
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL)
					.setText(stringTable[122][languageIndex]);
			break;

		// Dialog for showMessage: the body is updateMessage and the button label is row 122. It
		// can be dismissed with back.
		case 51:
			((AlertDialog) dialog).setMessage(updateMessage);
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL)
					.setText(stringTable[122][languageIndex]);
			dialog.setCancelable(true);
			break;

		// Optional update prompt: the title is row 23, the message row 24, and the cancel button
		// gets row 16 in place of the EXIT label that VersionUpdateDialog.onCreate set. With
		// forceUpdate false, both buttons dismiss the dialog.
		case 52:
			dialog.setTitle(stringTable[23][languageIndex]);
			((TextView) dialog.findViewById(R.id.msgTv))
					.setText(stringTable[24][languageIndex]);
			((Button) dialog.findViewById(R.id.cancelBtn))
					.setText(stringTable[16][languageIndex]);
			((VersionUpdateDialog) dialog).setForceUpdate(false);
			dialog.setCancelable(false);
			break;

		// Forced update prompt: the message is the app name plus row 25, whose English text starts
		// with "'s", so an app named X shows "X 's version is old...". The cancel button becomes
		// row 27 (call center). With forceUpdate true, neither button dismisses, and
		// setCancelable(false) blocks the back key.
		case 53:
			dialog.setTitle(stringTable[23][languageIndex]);
			((TextView) dialog.findViewById(R.id.msgTv))
					.setText(getResources().getString(R.string.app_name)
							+ " "
							+ stringTable[25][languageIndex]);
			((Button) dialog.findViewById(R.id.cancelBtn))
					.setText(stringTable[27][languageIndex]);

			((VersionUpdateDialog) dialog).setForceUpdate(true);
			dialog.setCancelable(false);
			break;

		// Shows messageTable[messageIndex] with a single OK button (row 15). setTextSize(12) uses
		// scaled pixels by default.
		case 54:

			((AlertDialog) dialog).setMessage(messageTable[messageIndex][languageIndex]);
			Button positiveButton = ((AlertDialog) dialog)
					.getButton(AlertDialog.BUTTON_POSITIVE);

			positiveButton.setTextSize(12);

			positiveButton.setText(stringTable[15][languageIndex]);

			break;

		// Same message source as dialog 54, but with an OK button and a call-center button (row
		// 27). The listener for the call-center button is set in onCreateDialog.
		case 55:

			((AlertDialog) dialog).setMessage(messageTable[messageIndex][languageIndex]);
			Button neutralButton = ((AlertDialog) dialog)
					.getButton(AlertDialog.BUTTON_NEUTRAL);
			Button negativeButton = ((AlertDialog) dialog)
					.getButton(AlertDialog.BUTTON_NEGATIVE);

			neutralButton.setTextSize(12);
			negativeButton.setTextSize(12);

			neutralButton.setText(stringTable[15][languageIndex]);
			negativeButton.setText(stringTable[27][languageIndex]);

			break;

		// The text of the network-lost dialog is fixed when it is built, so only the cancel flag
		// is applied again here.
		case 57:

			dialog.setCancelable(false);
			break;

		// Both waiting dialogs show row 71 followed by an ellipsis, which gives "Please wait..."
		// in English.
		case 76:
		case 77:

			((ProgressDialog) dialog).setMessage(stringTable[71][languageIndex]
							+ "...");
			break;

		// General information dialog whose body is blankMessage, which is four spaces unless a
		// caller changes it first.
		case 78:

			((AlertDialog) dialog).setMessage(blankMessage);
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL)
					.setText(stringTable[15][languageIndex]);

			break;

		// Error dialog that shows errorMessage as it stands when displayed. Its OK button also
		// finishes the activity, as set in onCreateDialog.
		case 87:

			((AlertDialog) dialog).setMessage(errorMessage);
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL)
					.setText(stringTable[15][languageIndex]);

			break;

		// Row 162 says the connection is being closed because another user logged in with the same
		// user and password. The dialog can't be cancelled, so the only way out is its button,
		// which leaves the app.
		case 96:
			((AlertDialog) dialog).setMessage(stringTable[162][languageIndex]);
			dialog.setCancelable(false);
			break;

		// Ids 56, 86 and 89 have no case here, so they keep the language that was active when they
		// were first built.
		default:
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		AlertDialog updateDialog;
		ProgressDialog progressbar;

		switch (id) {
		case 50:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("");
			builder.setTitle(stringTable[26][languageIndex]);
			builder.setCancelable(true);
			builder.setNeutralButton(stringTable[122][languageIndex],
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

			return builder.create();

		case 51:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("").setCancelable(true);
			builder.setNeutralButton(stringTable[122][languageIndex],
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

			return builder.create();

		case 52:
			// Dialogs 52 and 53 are the same class; onPrepareDialog sets them apart by calling
			// setForceUpdate with false or true.
			return new VersionUpdateDialog(this);

		case 53:
			return new VersionUpdateDialog(this);

		case 54:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("").setCancelable(false)
					.setPositiveButton(stringTable[15][languageIndex],
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});

			return builder.create();

		case 55:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("").setCancelable(false)

					.setNegativeButton(stringTable[27][languageIndex],
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// The call-center button opens the dialer on a fixed number.
									// AlertDialog dismisses itself after a button listener
									// returns, so the dialog closes as the dialer opens.
									dialPhone("05550000000", AppActivity.this);
								}
							})

					.setNeutralButton(stringTable[15][languageIndex],
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});

			return builder.create();

		case 56:
			// Progress dialog for refreshing the symbol list (row 41) that can't be dismissed with
			// back. Its cancel button (row 16) closes the dialog and also finishes the activity.
			progressbar = new ProgressDialog(this);
			progressbar.setMessage(stringTable[41][languageIndex]);
			progressbar.setIndeterminate(true);
			progressbar.setCancelable(false);
			progressbar.setButton(stringTable[16][languageIndex],
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							finish();
						}
					});

			return progressbar;

		case 57:

			builder = new AlertDialog.Builder(this);

			// Title row 49 (no network), message row 48 (internet is required), and a single
			// continue button from row 18.
			builder.setTitle(stringTable[49][languageIndex]);
			builder.setMessage(stringTable[48][languageIndex])
					.setCancelable(false)
					.setPositiveButton(stringTable[18][languageIndex],
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									// Only when a network is up does the button attach the service
									// in mode 0 and mark it busy; without a network nothing is
									// attached. In both cases networkDialogShown is cleared
									// afterwards, so the next onNetworkLost can show this dialog
									// again.
									try {
										if (isNetworkAvailable(AppActivity.this)) {
											DataService
													.attachListener(
															AppActivity.this,
															0)
													.setBusy(true);
											dialog.dismiss();
										}
									} catch (Exception e) {
										logError(e);
									}

									networkDialogShown = false;
								}
							});

			updateDialog = builder.create();
			updateDialog.setCancelable(false);

			return updateDialog;

		case 76:
			// Cancelable waiting dialog: back or its cancel button (row 16) closes it, and the
			// button's listener does nothing further.
			progressbar = new ProgressDialog(this);
			progressbar.setMessage(stringTable[71][languageIndex] + "...");
			progressbar.setIndeterminate(true);
			progressbar.setCancelable(true);
			progressbar.setButton(AlertDialog.BUTTON_NEUTRAL,
					stringTable[16][languageIndex],
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

			return progressbar;

		case 77:
			// Same text as dialog 76 but not cancelable, so it stays on screen until code
			// dismisses it.
			progressbar = new ProgressDialog(this);
			progressbar.setMessage(stringTable[71][languageIndex] + "...");
			progressbar.setIndeterminate(true);
			progressbar.setCancelable(false);

			return progressbar;

		case 78:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("");
			builder.setCancelable(false);
			builder.setNeutralButton(stringTable[15][languageIndex],
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

			return builder.create();

		case 86:
			// OK and Cancel buttons (rows 15 and 16) that both only dismiss. The message is set to
			// empty here, and onPrepareDialog has no case for this id.
			builder = new AlertDialog.Builder(this);
			builder.setMessage("").setCancelable(false)

					.setPositiveButton(stringTable[15][languageIndex],
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							})
					.setNegativeButton(stringTable[16][languageIndex],
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});

			return builder.create();

		case 87:

			builder = new AlertDialog.Builder(this);
			// The message is the errorMessage current at first creation; onPrepareDialog sets it
			// again before each display. The icon is the resource id from ListStyleSettings'
			// trading icon.
			builder.setMessage(errorMessage);
			builder.setCancelable(false);
			builder.setNeutralButton(stringTable[15][languageIndex],
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							finish();
						}
					});
			builder.setIcon(getResources().getDrawable(
					ListStyleSettings.getInstance().getTradingIcon()));

			return builder.create();

		case 89:

			builder = new AlertDialog.Builder(this);

			// Outdated-version dialog built without the custom layout: the app name followed by
			// row 25. It can't be cancelled, so the user has to pick one of the two buttons.
			builder.setMessage(getResources().getString(R.string.app_name) + " "
					+ stringTable[25][languageIndex]);
			builder.setCancelable(false);
			// The negative button (row 154) opens the update URL from SessionInfo, and the
			// positive button (row 27, call center) opens the dialer. Labels are upper-cased with
			// currentLocale, so under Turkish a lowercase i becomes dotted İ rather than I.
			builder.setNegativeButton(
					stringTable[154][languageIndex].toUpperCase(currentLocale()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							openUrl(AppActivity.this, SessionInfo.getInstance().getUpdateUrl());
						}
					});
			builder.setPositiveButton(stringTable[27][languageIndex].toUpperCase(currentLocale()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialPhone("05550000000", AppActivity.this);
						}
					});

			return builder.create();

		case 96:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(stringTable[162][languageIndex]);

			// The button (row 11) dismisses the dialog if present and then goToHome stops the data
			// service and shows the home screen.
			builder.setNeutralButton(stringTable[11][languageIndex],

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (dialog != null) {
								dialog.dismiss();
							}
							goToHome();
						}
					});

			return builder.create();

		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	public void goToHome() {
		// Stops DataService through the application and brings up the launcher. This activity is
		// not finished and stays in its task's back stack. FLAG_ACTIVITY_NEW_TASK is set because
		// the home activity runs in another task.
		getApplication().stopService(
				new Intent(getApplicationContext(), DataService.class));
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);

	}

	public static void dialPhone(String phoneNumber, Context context) {

		// Uri.fromParts builds a tel: URI with the number escaped as needed. ACTION_DIAL opens the
		// dialer with the number filled in and does not place the call, so no call permission is
		// needed.
		Uri uri = Uri.fromParts("tel", phoneNumber, null);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		// NEW_TASK lets a non-Activity Context start the dialer. startActivity throws
		// ActivityNotFoundException when no app handles the intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	public static void openUrl(Context context, String url) {
		// Opens the URL in whichever app handles ACTION_VIEW for it. NEW_TASK allows any Context,
		// and a URL nothing can handle throws ActivityNotFoundException.
		Intent i = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * Custom-layout update prompt used for dialogs 52 and 53. As a non-static inner class it can
	 * only be created through an AppActivity instance, and it writes the outer static
	 * updateAccepted. forceUpdate decides whether the buttons close it or leave it on screen.
	 */
	public class VersionUpdateDialog extends Dialog implements View.OnClickListener {

		LinearLayout rootLayout;
		Button okButton, cancelButton;
		TextView messageView;
		boolean forceUpdate = false;
		/**
		 * The context it was built with, used to inflate the layout and to start the URL and
		 * dialer intents.
		 */
		Context context;

		public VersionUpdateDialog(Context context) {
			super(context);
			this.context = context;
		}

		/**
		 * Set by onPrepareDialog before each display; it is read only when a button is clicked.
		 */
		public void setForceUpdate(boolean forceUpdate) {
			this.forceUpdate = forceUpdate;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Inflating with a null parent ignores the root view's layout params. The views are
			// looked up once by id and kept in fields. The labels set here (row 29 download, row
			// 20 exit) are defaults; onPrepareDialog replaces the cancel label each time the
			// dialog is shown.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootLayout = (LinearLayout) inflater.inflate(R.layout.versionupdate, null);

			setContentView(rootLayout);

			messageView = rootLayout.findViewById(R.id.msgTv);

			okButton = rootLayout.findViewById(R.id.okBtn);
			okButton.setOnClickListener(this);
			okButton.setText(stringTable[29][languageIndex]);

			cancelButton = rootLayout.findViewById(R.id.cancelBtn);
			cancelButton.setOnClickListener(this);
			cancelButton.setText(stringTable[20][languageIndex]);

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Download button: records that the update was accepted, dismisses only in optional
			// mode, then opens the update URL. In forced mode the dialog is still there when the
			// user returns from the browser.
			case R.id.okBtn:
				updateAccepted = true;
				if (!forceUpdate) {
					dismiss();
				}

				openUrl(context, SessionInfo.getInstance().getUpdateUrl());
				break;
			// Other button: in forced mode it records the refusal and opens the dialer while
			// keeping the dialog on screen; in optional mode it only dismisses.
			case R.id.cancelBtn:
				updateAccepted = false;
				if (forceUpdate) {
					dialPhone("05550000000", context);
				} else {
					dismiss();
				}

				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast only works for the LocalBinder that DataService returns in the same process;
		// any other binder type throws ClassCastException.
		dataService = ((DataService.LocalBinder) binder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Android calls this when the bound service's process dies unexpectedly, not on a normal
		// unbind. After that, dataService is null until a new connection or attach.
		dataService = null;
	}

	public static void logError(Throwable throwable) {

	}

	public static void logMessage(String msg) {

	}

	public static boolean isNetworkAvailable(Context context) {
		// Needs the ACCESS_NETWORK_STATE permission.
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = conn.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when there is no default network, so no network counts
		// as unavailable; otherwise isConnected says whether the network can carry traffic now.
		return networkInfo != null && networkInfo.isConnected();
	}

	public void onNetworkLost() {
		logMessage("network connection is lost");

		// networkDialogShown becomes true only inside the posted runnable. showDialog reuses the
		// cached dialog for id 57, so a second posted runnable shows the same instance rather than
		// a new one.
		if (!networkDialogShown) {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						showDialog(57);
					} catch (Exception e) {
						e.printStackTrace();
					}
					networkDialogShown = true;
				}
			});
		}
	}


}
