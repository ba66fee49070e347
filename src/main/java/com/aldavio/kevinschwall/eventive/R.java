package com.aldavio.kevinschwall.eventive;

public final class R {
    public static final class array {
        public static final int map_distance_values=0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int emo_im_happy=0x7f020000;
        public static final int eventiveicon=0x7f020001;
        public static final int ic_menu_add=0x7f020002;
        public static final int ic_menu_close_clear_cancel=0x7f020003;
        public static final int icon=0x7f020004;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f070004;
        public static final int LinearLayout02=0x7f070001;
        public static final int LinearLayout03=0x7f07000d;
        public static final int LinearLayout04=0x7f07000a;
        public static final int addNew=0x7f07002d;
        public static final int done=0x7f07002e;
        public static final int eventDateButton=0x7f070005;
        public static final int eventDateText=0x7f070002;
        public static final int eventDeleteButton=0x7f07000f;
        public static final int eventDoneButton=0x7f07000e;
        public static final int eventGuestButton=0x7f070007;
        public static final int eventInviteButton=0x7f07000b;
        public static final int eventLocationButton=0x7f070009;
        public static final int eventName=0x7f070000;
        public static final int eventNotifyButton=0x7f07000c;
        public static final int eventSupplyButton=0x7f070008;
        public static final int eventTimeButton=0x7f070006;
        public static final int eventTimeText=0x7f070003;
        public static final int guestDeleteButton=0x7f070014;
        public static final int guestDoneButton=0x7f070013;
        public static final int guestName=0x7f070010;
        public static final int guestPhone=0x7f070011;
        public static final int guestSelectButton=0x7f070012;
        public static final int guestlist_item_name=0x7f070015;
        public static final int guestlist_item_phone=0x7f070016;
        public static final int list_text=0x7f070017;
        public static final int locationCancelButton=0x7f07001e;
        public static final int locationCity=0x7f070019;
        public static final int locationDoneButton=0x7f07001d;
        public static final int locationServicesButton=0x7f07001c;
        public static final int locationState=0x7f07001a;
        public static final int locationStreet=0x7f070018;
        public static final int locationZip=0x7f07001b;
        public static final int mapBackButton=0x7f070022;
        public static final int mapDistanceSpinner=0x7f070020;
        public static final int mapSearchButton=0x7f070021;
        public static final int mapServiceName=0x7f07001f;
        public static final int mapview=0x7f070023;
        public static final int supplierName=0x7f070027;
        public static final int supplierTag=0x7f070026;
        public static final int supplyAmount=0x7f070025;
        public static final int supplyDeleteButton=0x7f070029;
        public static final int supplyDoneButton=0x7f070028;
        public static final int supplyName=0x7f070024;
        public static final int supplylist_item_name=0x7f07002a;
        public static final int supplylist_item_quantity=0x7f07002c;
        public static final int supplylist_item_supplier=0x7f07002b;
    }
    public static final class layout {
        public static final int event=0x7f030000;
        public static final int guest=0x7f030001;
        public static final int guestlist=0x7f030002;
        public static final int guestlist_item=0x7f030003;
        public static final int list=0x7f030004;
        public static final int location=0x7f030005;
        public static final int main=0x7f030006;
        public static final int map=0x7f030007;
        public static final int supply=0x7f030008;
        public static final int supplylist=0x7f030009;
        public static final int supplylist_item=0x7f03000a;
    }
    public static final class menu {
        public static final int event_menu=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
        public static final int map_distance_prompt=0x7f040002;
    }
}
