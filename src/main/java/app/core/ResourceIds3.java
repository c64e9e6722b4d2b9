/*
 * Holds int resource ids as static constants, in two kinds. The resId* rows are fixed literals.
 * The named layout constants are read from the generated R.layout class. Callers pass these ids
 * wherever a layout or resource id is expected.
 */
package app.core;

import se.lanteno.taltetro.R;

/**
 * Abstract with only static fields, so it works as a constant holder and is not meant to be
 * instantiated.
 */
public abstract class ResourceIds3 {
    /**
     * Each row holds four literals for one letter, from a to z: resIdLo?0, resId?0, resId?1 and
     * resId?. As compile-time constants, they are inlined into every class that uses them, so
     * changing one here only takes effect in classes that are recompiled.
     */
    public static final int resIdLoa0 = 2131558513; public static final int resIdA0 = 2131558544; public static final int resIdA1 = 2131558670; public static final int resIdA = 2131558459;

    /**
     * These literals match a resource only while the build gives it the same id. Unlike the
     * R-based constants below, they do not follow the resources when they are regenerated.
     */
    public static final int resIdLob0 = 2131558514; public static final int resIdB0 = 2131558545; public static final int resIdB1 = 2131558671; public static final int resIdB = 2131558460;
    public static final int resIdLoc0 = 2131558515; public static final int resIdC0 = 2131558546; public static final int resIdC1 = 2131558674; public static final int resIdC = 2131558461;
    public static final int resIdLod0 = 2131558516; public static final int resIdD0 = 2131558547; public static final int resIdD1 = 2131558675; public static final int resIdD = 2131558462;
    public static final int resIdLoe0 = 2131558517; public static final int resIdE0 = 2131558548; public static final int resIdE1 = 2131558677; public static final int resIdE = 2131558463;
    public static final int resIdLof0 = 2131558518; public static final int resIdF0 = 2131558549; public static final int resIdF1 = 2131558678; public static final int resIdF = 2131558464;
    public static final int resIdLog0 = 2131558519; public static final int resIdG0 = 2131558550; public static final int resIdG1 = 2131558679; public static final int resIdG = 2131558465;
    public static final int resIdLoh0 = 2131558520; public static final int resIdH0 = 2131558551; public static final int resIdH1 = 2131558680; public static final int resIdH = 2131558466;
    public static final int resIdLoi0 = 2131558521; public static final int resIdI0 = 2131558552; public static final int resIdI1 = 2131558681; public static final int resIdI = 2131558467;
    public static final int resIdLoj0 = 2131558522; public static final int resIdJ0 = 2131558553; public static final int resIdJ1 = 2131558682; public static final int resIdJ = 2131558468;
    public static final int resIdLok0 = 2131558523; public static final int resIdK0 = 2131558554; public static final int resIdK1 = 2131558683; public static final int resIdK = 2131558469;
    public static final int resIdLol0 = 2131558524; public static final int resIdL0 = 2131558555; public static final int resIdL1 = 2131558684; public static final int resIdL = 2131558470;
    public static final int resIdLom0 = 2131558528; public static final int resIdM0 = 2131558556; public static final int resIdM1 = 2131558685; public static final int resIdM = 2131558471;
    public static final int resIdLon0 = 2131558529; public static final int resIdN0 = 2131558557; public static final int resIdN1 = 2131558686; public static final int resIdN = 2131558472;
    public static final int resIdLoo0 = 2131558530; public static final int resIdO0 = 2131558558; public static final int resIdO1 = 2131558687; public static final int resIdO = 2131558473;
    public static final int resIdLop0 = 2131558531; public static final int resIdP0 = 2131558559; public static final int resIdP1 = 2131558688; public static final int resIdP = 2131558474;
    public static final int resIdLoq0 = 2131558534; public static final int resIdQ0 = 2131558560; public static final int resIdQ1 = 2131558689; public static final int resIdQ = 2131558475;
    public static final int resIdLor0 = 2131558535; public static final int resIdR0 = 2131558562; public static final int resIdR1 = 2131558691; public static final int resIdR = 2131558476;
    public static final int resIdLos0 = 2131558536; public static final int resIdS0 = 2131558563; public static final int resIdS1 = 2131558692; public static final int resIdS = 2131558477;
    public static final int resIdLot0 = 2131558537; public static final int resIdT0 = 2131558570; public static final int resIdT1 = 2131558693; public static final int resIdT = 2131558494;
    public static final int resIdLou0 = 2131558538; public static final int resIdU0 = 2131558585; public static final int resIdU1 = 2131558694; public static final int resIdU = 2131558495;
    public static final int resIdLov0 = 2131558539; public static final int resIdV0 = 2131558586; public static final int resIdV1 = 2131558695; public static final int resIdV = 2131558496;
    public static final int resIdLow0 = 2131558540; public static final int resIdW0 = 2131558634; public static final int resIdW1 = 2131558696; public static final int resIdW = 2131558497;
    public static final int resIdLox0 = 2131558541; public static final int resIdX0 = 2131558635; public static final int resIdX1 = 2131558697; public static final int resIdX = 2131558498;
    public static final int resIdLoy0 = 2131558542; public static final int resIdY0 = 2131558636; public static final int resIdY1 = 2131558698; public static final int resIdY = 2131558511;
    public static final int resIdLoz0 = 2131558543; public static final int resIdZ0 = 2131558637; public static final int resIdZ1 = 2131558699; public static final int resIdZ = 2131558512;

    /**
     * The second block adds resIdLo?1 and resIdLo? for every letter a to z. Only letters a through
     * d also have a resIdLo?2.
     */
    public static final int resIdLoa1 = 2131558639; public static final int resIdLoa2 = 2131558700; public static final int resIdLoa = 2131558429;
    public static final int resIdLob1 = 2131558640; public static final int resIdLob2 = 2131558701; public static final int resIdLob = 2131558430;
    public static final int resIdLoc1 = 2131558641; public static final int resIdLoc2 = 2131558702; public static final int resIdLoc = 2131558431;
    public static final int resIdLod1 = 2131558642; public static final int resIdLod2 = 2131558703; public static final int resIdLod = 2131558432;
    /**
     * From letter e on, each row has just two constants, because there is no resIdLo?2.
     */
    public static final int resIdLoe1 = 2131558643; public static final int resIdLoe = 2131558433;
    public static final int resIdLof1 = 2131558644; public static final int resIdLof = 2131558434;
    public static final int resIdLog1 = 2131558645; public static final int resIdLog = 2131558435;
    public static final int resIdLoh1 = 2131558646; public static final int resIdLoh = 2131558436;
    public static final int resIdLoi1 = 2131558647; public static final int resIdLoi = 2131558437;
    public static final int resIdLoj1 = 2131558648; public static final int resIdLoj = 2131558438;
    public static final int resIdLok1 = 2131558649; public static final int resIdLok = 2131558439;
    public static final int resIdLol1 = 2131558650; public static final int resIdLol = 2131558440;
    public static final int resIdLom1 = 2131558653; public static final int resIdLom = 2131558441;
    public static final int resIdLon1 = 2131558654; public static final int resIdLon = 2131558442;
    public static final int resIdLoo1 = 2131558655; public static final int resIdLoo = 2131558445;
    public static final int resIdLop1 = 2131558656; public static final int resIdLop = 2131558446;
    public static final int resIdLoq1 = 2131558657; public static final int resIdLoq = 2131558447;
    public static final int resIdLor1 = 2131558658; public static final int resIdLor = 2131558448;
    public static final int resIdLos1 = 2131558659; public static final int resIdLos = 2131558450;
    public static final int resIdLot1 = 2131558660; public static final int resIdLot = 2131558451;
    public static final int resIdLou1 = 2131558661; public static final int resIdLou = 2131558453;
    public static final int resIdLov1 = 2131558662; public static final int resIdLov = 2131558454;
    public static final int resIdLow1 = 2131558663; public static final int resIdLow = 2131558455;
    public static final int resIdLox1 = 2131558667; public static final int resIdLox = 2131558456;
    public static final int resIdLoy1 = 2131558668; public static final int resIdLoy = 2131558457;
    public static final int resIdLoz1 = 2131558669; public static final int resIdLoz = 2131558458;

    /**
     * Layouts named by what they show, taken from the generated R.
     */
    public static final int actionHostFragment = R.layout.action_host_fragment;
    /**
     * The app_* names point at the *_content variants of layouts. Several of these have a plain
     * sibling elsewhere here, for example app_tooltipdefault versus tooltipCell. Editing one
     * layout file does not change its sibling.
     */
    public static final int app_celldefault = R.layout.cell_default_content;
    public static final int app_celldefaultwithouticon = R.layout.cell_default_without_icon_content;
    public static final int app_gridcellcard = R.layout.gridcell_card_content;
    public static final int app_gridcellimagetitle = R.layout.gridcell_image_title_content;
    public static final int app_gridcelllondon = R.layout.gridcell_london_content;
    public static final int app_pagebusinesscard = R.layout.page_business_card_content;
    public static final int app_pagebusinesscardonecolumn = R.layout.page_business_card_one_column_content;
    public static final int app_pagecard1 = R.layout.page_card_content;
    public static final int app_pagecardtext1 = R.layout.page_card_text_content;
    public static final int app_pageimage = R.layout.page_image_content;
    public static final int app_pickercell = R.layout.picker_cell_content;
    public static final int app_popupdefault = R.layout.popup_default_content;
    public static final int app_popupimage = R.layout.popup_image_content;
    public static final int app_popupimagetitle = R.layout.popup_image_title_content;
    public static final int app_tablecellasingleline = R.layout.cell_single_line_content;
    public static final int app_tablecellcenter = R.layout.cell_center_content;
    public static final int app_tablecellcenterinverse = R.layout.cell_center_inverse_content;
    public static final int app_tablecellindeximagetitlesubtitle = R.layout.cell_index_image_title_subtitle_content;
    public static final int app_tablecellthreerowswithimage = R.layout.cell_three_rows_with_image_content;
    public static final int app_tablecelltwocolumns = R.layout.cell_two_column_content;
    public static final int app_tooltipdefault = R.layout.cell_tooltip_default_content;
    public static final int app_weatherdetailforecastcell = R.layout.cell_detailed_weather_forecast_content;
    public static final int app_weatherforecastcell = R.layout.cell_weather_forecast_content;
    public static final int appToolbarContent = R.layout.app_toolbar_content;
    public static final int appToolbarImage = R.layout.app_toolbar_image;
    public static final int appToolbarItem = R.layout.app_toolbar_item;
    public static final int badge_container = R.layout.badge_container;
    public static final int bottomNavigation = R.layout.bottom_navigation;
    /**
     * c_general points at event_cell, not at a layout with a matching name.
     */
    public static final int c_general = R.layout.event_cell;
    public static final int calendarPage = R.layout.calendar_page;
    /**
     * cell_default, cellDefault, cellLayout, detailCell and marqueeCell all resolve to
     * R.layout.cell_default, so editing that one file changes all five at once.
     */
    public static final int cell_default = R.layout.cell_default;
    public static final int cellDefault = R.layout.cell_default;
    public static final int cellLayout = R.layout.cell_default;
    /**
     * customPageLayout uses the parallax page layout, while pageLayout uses plain page_layout.
     * They are separate files.
     */
    public static final int customPageLayout = R.layout.page_layout_parallax;
    public static final int detailCell = R.layout.cell_default;
    public static final int dropdownFrameLayout = R.layout.dropdown_frame;
    public static final int expandableRow = R.layout.expandable_row;
    /**
     * The field_input_* layouts are separate files from the input_* layouts further down, and
     * field_item is separate from item_field.
     */
    public static final int field_input_text_area = R.layout.field_input_text_area;
    public static final int field_input_text_field = R.layout.field_input_text_field;
    public static final int field_input_time = R.layout.field_input_time;
    public static final int field_input_video = R.layout.field_input_video;
    public static final int field_item = R.layout.field_item;
    public static final int field_space = R.layout.field_space;
    public static final int flipCardCell = R.layout.flip_card_cell;
    public static final int fragmentImage = R.layout.fragment_image;
    public static final int fragmentInfo = R.layout.fragment_info;
    public static final int fragmentLicenses = R.layout.fragment_licenses;
    public static final int fragmentMenu = R.layout.fragment_menu;
    public static final int fragmentMenuList = R.layout.fragment_menu_list;
    public static final int fragmentSlideshow = R.layout.fragment_slideshow;
    public static final int fragmentTable = R.layout.fragment_table;
    public static final int grid_pane = R.layout.grid_pane;
    /**
     * gridCell uses gridcell_image_title, while app_gridcellimagetitle uses the separate _content
     * variant.
     */
    public static final int gridCell = R.layout.gridcell_image_title;
    public static final int gridMenu = R.layout.grid_menu;
    public static final int gridMenuItem = R.layout.grid_menu_item;
    public static final int gridPagerFragment = R.layout.grid_pager_fragment;
    public static final int imageViewCell = R.layout.viewcell_image_content;
    public static final int input_text_area = R.layout.input_text_area;
    public static final int input_text_field = R.layout.input_text_field;
    public static final int input_time = R.layout.input_time;
    public static final int input_video = R.layout.input_video;
    public static final int item_field = R.layout.item_field;
    public static final int items_count_layout = R.layout.items_count_layout;
    public static final int loginDialog = R.layout.login_dialog;
    public static final int marquee = R.layout.marquee;
    public static final int marqueeCell = R.layout.cell_default;
    public static final int menuListItem = R.layout.menu_list_item;
    public static final int pageLayout = R.layout.page_layout;
    /**
     * pagerItem uses page_image, a different file from app_pageimage's page_image_content.
     */
    public static final int pagerItem = R.layout.page_image;
    public static final int pagerLayout = R.layout.pager_layout;
    public static final int pttPage = R.layout.ptt_page;
    public static final int resIdAudioLayout = R.layout.audio_layout;
    /**
     * The empty-cell constant uses cell_center, while app_tablecellcenter uses
     * cell_center_content.
     */
    public static final int resIdEmptyCellLayout = R.layout.cell_center;
    public static final int resIdListLayout = R.layout.list_layout;
    public static final int resIdMarker = R.layout.table_marker;
    public static final int resIdMarkerLines = R.layout.table_marker_lines;
    public static final int resIdPdfViewer = R.layout.pdf_viewer;
    public static final int resIdSectionHeader = R.layout.section_header;
    public static final int resIdSplitLayout = R.layout.split_layout;
    /**
     * spinnerCellLayout uses cell_picker, which is separate from app_pickercell's
     * picker_cell_content.
     */
    public static final int spinnerCellLayout = R.layout.cell_picker;
    public static final int stackPage = R.layout.stack_page;
    public static final int tabPager = R.layout.tab_pager;
    public static final int tabsFragment = R.layout.tabs_fragment;
    public static final int textDetail = R.layout.text_detail;
    public static final int tileMenu = R.layout.tile_menu;
    public static final int tileMenuItem = R.layout.tile_menu_item;
    /**
     * tooltipCell uses cell_tooltip_default, the plain sibling of app_tooltipdefault.
     */
    public static final int tooltipCell = R.layout.cell_tooltip_default;
    public static final int videoLayout = R.layout.video_layout;
    public static final int weatherPage = R.layout.weather_page;
    /**
     * weatherWindCell is the only non-app_ name here that points at a *_content layout.
     */
    public static final int weatherWindCell = R.layout.cell_weather_wind_content;
    public static final int webPage = R.layout.web_page;
    public static final int webToolbar = R.layout.web_toolbar;
}
