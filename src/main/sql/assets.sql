-- Builds the data files the app ships in src/main/assets, from the repository root:
--   sqlite3 :memory: < src/main/sql/assets.sql
-- The chain database (schema from Config/GymDataBaseConstants and the DAOs) is built in
-- target/demogym_migym.sqlite and zipped into src/main/assets/demogym_migym.sqlite.zip; the
-- member config and admin notification databases are written to src/main/assets directly. The
-- stand-in backend's own copy of the chain database goes to stubs/backend/data/demogym/ (its QA copy
-- to stubs/backend/data/qa/demogym/), and a second chain's (peakgym, one gym) for the aggregate app
-- to stubs/backend/data/peakgym/.

.shell mkdir -p target stubs/backend/data/demogym stubs/backend/data/qa/demogym stubs/backend/data/peakgym && rm -f target/demogym_migym.sqlite target/peakgym_migym.sqlite stubs/backend/data/peakgym/migym.sqlite.zip stubs/backend/data/demogym/migym.sqlite.zip stubs/backend/data/qa/demogym/migym.sqlite.zip src/main/assets/demogym_migym.sqlite.zip src/main/assets/MiGymUserConfig.sqlite src/main/assets/AdminNotification.sqlite
ATTACH 'target/demogym_migym.sqlite' AS chain;

DROP TABLE IF EXISTS chain.Gym;
CREATE TABLE chain.Gym (result_id TEXT, name TEXT, address TEXT, short_name TEXT, barcode_type TEXT,
    city TEXT, email TEXT, facebook_url TEXT, favorite TEXT, feedback_email TEXT, lattitude TEXT,
    longitude TEXT, state TEXT, terms_and_condition TEXT, twitter_url TEXT, trialpass_email TEXT,
    website_url TEXT, zip TEXT, hours TEXT, youtube_url TEXT, check_in_instructions TEXT,
    timezone_name TEXT);
INSERT INTO chain.Gym VALUES
 ('101', 'Demo Fitness Downtown', '12 Main Street', 'Downtown', 'CODE128', 'Springfield',
  'downtown@demofitness.example', 'https://facebook.example/demofitness', '0', 'feedback@demofitness.example',
  '40.7128', '-74.0060', 'NY', 'Members must show their card at the desk.', 'https://twitter.example/demofitness',
  'trial@demofitness.example', 'https://demofitness.example/downtown', '10001',
  'Mon-Fri 5:00-23:00, Sat-Sun 7:00-20:00', 'demofitness', 'Scan your card at the front desk.', 'America/New_York'),
 ('102', 'Demo Fitness Riverside', '400 River Road', 'Riverside', 'CODE128', 'Springfield',
  'riverside@demofitness.example', 'https://facebook.example/demofitness', '0', 'feedback@demofitness.example',
  '40.7306', '-73.9866', 'NY', 'Members must show their card at the desk.', 'https://twitter.example/demofitness',
  'trial@demofitness.example', 'https://demofitness.example/riverside', '10003',
  'Mon-Sun 6:00-22:00', 'demofitness', 'Scan your card at the front desk.', 'America/New_York');

DROP TABLE IF EXISTS chain.Event;
CREATE TABLE chain.Event (gym_result_id TEXT, instructor_name TEXT, class_name TEXT, category TEXT,
    subcategory TEXT, instructor_desc TEXT, instructor_phone TEXT, location TEXT, reserve_class TEXT,
    more_info TEXT, class_desc_id TEXT, start_date TEXT, end_date TEXT, cms_event_id TEXT,
    child_care INTEGER, bookable INTEGER, hide_full_session INTEGER, slots_available INTEGER,
    class_caost TEXT, bring_a_friend TEXT, instructor_picture TEXT, location_address TEXT,
    class_vidfeo_url TEXT, bookable_start_date TEXT, bookable_end_date TEXT, cancellable_end_date TEXT);

-- Weekly classes from 2026-12-01 to 2028-12-31: one row per class and week.
DROP TABLE IF EXISTS temp.weeks;
CREATE TEMP TABLE weeks AS
WITH RECURSIVE w(n, day) AS (
    SELECT 0, '2026-12-01'
    UNION ALL
    SELECT n + 1, date(day, '+7 days') FROM w WHERE date(day, '+7 days') <= '2028-12-31')
SELECT n, day FROM w;

DROP TABLE IF EXISTS temp.classes;
CREATE TEMP TABLE classes (gym TEXT, weekday INTEGER, start_time TEXT, minutes INTEGER, instructor TEXT,
    class_name TEXT, category TEXT, subcategory TEXT, location TEXT, desc_id TEXT, child_care INTEGER,
    bookable INTEGER, slots INTEGER, cost TEXT, until TEXT);
INSERT INTO temp.classes VALUES
 ('101', 1, '07:00', 60, 'Anna Miller', 'Spin Express', 'Cycling', 'Indoor Cycling', 'Studio A', '1', 0, 1, 20, '0', '2028-06-30'),
 ('101', 3, '18:30', 45, 'Ben Carter', 'Power Yoga', 'Mind and Body', 'Yoga', 'Studio B', '2', 1, 0, 15, '10', '2028-06-30'),
 ('102', 2, '06:30', 45, 'Carla Diaz', 'HIIT Circuit', 'Strength', 'Circuit', 'Main Floor', '3', 0, 1, 12, '0', '2028-12-31'),
 ('102', 4, '12:00', 60, 'Anna Miller', 'Pilates Core', 'Mind and Body', 'Pilates', 'Studio 1', '4', 1, 1, 10, '15', '2028-12-31'),
 ('102', 6, '09:00', 50, 'David Evans', 'Zumba Party', 'Dance', 'Latin', 'Studio 2', '5', 0, 0, 25, '0', '2028-12-31');

INSERT INTO chain.Event
SELECT c.gym, c.instructor, c.class_name, c.category, c.subcategory,
       c.instructor || ' teaches ' || c.category || ' classes.', '555-0100', c.location,
       CASE c.bookable WHEN 1 THEN 'https://demofitness.example/reserve/' || lower(replace(c.class_name, ' ', '-')) ELSE '' END, 'Bring water and a towel.', c.desc_id,
       date(w.day, '+' || c.weekday || ' days') || ' ' || c.start_time,
       strftime('%Y-%m-%d %H:%M', date(w.day, '+' || c.weekday || ' days') || ' ' || c.start_time, '+' || c.minutes || ' minutes'),
       c.gym || '-' || c.desc_id || '-' || w.n,
       c.child_care, c.bookable, 0, c.slots, c.cost, '0', '', c.location || ', ' || g.address, '',
       date(w.day, '+' || c.weekday || ' days', '-7 days') || ' 00:00',
       date(w.day, '+' || c.weekday || ' days') || ' ' || c.start_time,
       strftime('%Y-%m-%d %H:%M', date(w.day, '+' || c.weekday || ' days') || ' ' || c.start_time, '-2 hours')
FROM temp.weeks w JOIN temp.classes c JOIN chain.Gym g ON g.result_id = c.gym
WHERE date(w.day, '+' || c.weekday || ' days') <= c.until
ORDER BY 12;

DROP TABLE IF EXISTS chain.Event_Descriptions;
CREATE TABLE chain.Event_Descriptions (id TEXT, "desc" TEXT, language_code TEXT);
INSERT INTO chain.Event_Descriptions VALUES
 ('1', 'A fast indoor cycling class set to music.', 'en'),
 ('2', 'A strong, flowing yoga practice for all levels.', 'en'),
 ('3', 'High-intensity intervals around the main floor.', 'en'),
 ('4', 'Pilates for a strong and stable core.', 'en'),
 ('5', 'A dance workout to Latin rhythms.', 'en');

DROP TABLE IF EXISTS chain.Chain_Features;
CREATE TABLE chain.Chain_Features (feature_name TEXT, feature_value TEXT);
INSERT INTO chain.Chain_Features VALUES
 ('chain_name', 'Demo Fitness'),
 ('default_screen', 'Home'),
 ('home_tile_enabled', 'true'),
 ('scheduling_enabled', 'true'),
 ('my_schedules_enabled', 'true'),
 ('myschedule_free_class_filter_enabled', 'true'),
 ('schedule_subcategories_enabled', 'false'),
 ('search_by_instructor_enabled', 'true'),
 ('news_info_enabled', 'true'),
 ('admin_notification_enabled', 'true'),
 ('feedback_enabled', 'true'),
 ('feedback_flow_enabled', 'false'),
 ('gamification_enabled', 'false'),
 ('login_flow_enabled_on_download', 'false'),
 ('login_type', ''),
 ('booking_type', 'EZFacility'),
 ('barcode_type', 'CODE128'),
 ('validate_barcode_enabled', 'false'),
 ('complimentary_class_enabled', 'false'),
 ('promotion_name', 'Promotions'),
 ('reciprocal_pass_enabled', 'false'),
 ('day_pass_enabled', 'true'),
 ('tile_out_market_enabled', 'true'),
 ('tile_in_market_config', 'logo(1-3),schedule(1-2),myschedule(1-1),promo(1-2),membercard(1-1),contactus(1-1),bookit(1-1),feedback(1-1),weblink(1-2),checkin(1-1),daypass(1-3)'),
 ('tile_out_market_config', 'logo(1-3),changelocation(1-3),daypass(1-3)'),
 ('toolbar_change_location_enabled', 'true'),
 ('toolbar_filter_enabled', 'true'),
 ('toolbar_jump_to_date_enabled', 'true'),
 ('toolbar_free_classes_enabled', 'true'),
 ('toolbar_schedule_home_enabled', 'true'),
 ('setting_schedule_home_enabled', 'true'),
 ('brand_color', '1935845'),
 ('brand_text_color_is_white', 'true'),
 ('theme_primary_color', '3158064'),
 ('theme_text_color', '16777215'),
 ('weblink_label', 'Our website'),
 ('weblink_target_url', 'https://demofitness.example'),
 ('weblink_image_url', ''),
 ('netpulse_one_enabled', 'false'),
 ('netpulse_brand_name', 'demofitness'),
 ('fitfriends_enabled', 'false'),
 ('promotion_enabled', 'true'),
 ('barcode_enabled', 'true'),
 ('youtube_enabled', 'true'),
 ('bookit_enabled', 'true'),
 ('member_perks', 'true'),
 ('trial_pass_enabled', 'true');

DROP TABLE IF EXISTS chain.Home_Screen_Tile;
CREATE TABLE chain.Home_Screen_Tile (tile_order TEXT, tile_width TEXT, tile_height TEXT, tile_type TEXT,
    tile_background_color TEXT, tile_border_color TEXT, tile_background_alpha TEXT, tile_tile_txt TEXT,
    tile_font TEXT, tile_font_size TEXT, tile_font_color TEXT, tile_footer_txt TEXT, tile_footer_font TEXT,
    tile_footer_font_size TEXT, tile_footer_font_color TEXT, tile_padding TEXT, image_url TEXT,
    tile_image_url BLOB, mid_font TEXT, mid_font_color TEXT, mid_font_size TEXT, mid_font_weight TEXT,
    mid_text TEXT, footer_font_weight TEXT, title_font_weight TEXT);
INSERT INTO chain.Home_Screen_Tile VALUES
 ('1', '3', '1', 'logo', 'rgb(255,255,255)', 'rgb(200,200,200)', '1.0', '', '', '', '', '', '', '', '', '4', '', NULL, '', '', '', '', '', '', ''),
 ('2', '2', '1', 'schedule', 'rgb(29,137,229)', 'rgb(13,71,161)', '1.0', 'Next class', '', '16px', 'rgb(255,255,255)', 'Schedule', '', '12px', 'rgb(255,255,255)', '4', '', NULL, '', 'rgb(255,255,255)', '14px', 'bold', '', 'normal', 'bold'),
 ('3', '1', '1', 'myschedule', 'rgb(67,160,71)', 'rgb(27,94,32)', '1.0', 'My Schedule', '', '14px', 'rgb(255,255,255)', '', '', '12px', 'rgb(255,255,255)', '4', '', NULL, '', 'rgb(255,255,255)', '14px', 'normal', '', 'normal', 'bold'),
 ('4', '2', '1', 'promo', 'rgb(251,140,0)', 'rgb(230,81,0)', '1.0', 'Promotions', '', '16px', 'rgb(33,33,33)', 'Learn more', '', '12px', 'rgb(33,33,33)', '4', '', NULL, '', 'rgb(33,33,33)', '14px', 'normal', '', 'normal', 'bold'),
 ('5', '1', '1', 'membercard', 'rgb(94,53,177)', 'rgb(49,27,146)', '1.0', 'Member card', '', '14px', 'rgb(255,255,255)', '', '', '12px', 'rgb(255,255,255)', '4', '', NULL, '', 'rgb(255,255,255)', '14px', 'normal', '', 'normal', 'bold'),
 ('6', '1', '1', 'contactus', 'rgb(0,137,123)', 'rgb(0,77,64)', '1.0', 'Contact us', '', '14px', 'rgb(255,255,255)', '', '', '12px', 'rgb(255,255,255)', '4', '', NULL, '', 'rgb(255,255,255)', '14px', 'normal', '', 'normal', 'bold'),
 ('7', '1', '1', 'bookit', 'rgb(216,27,96)', 'rgb(136,14,79)', '1.0', 'Book it', '', '14px', 'rgb(255,255,255)', '', '', '12px', 'rgb(255,255,255)', '4', '', NULL, '', 'rgb(255,255,255)', '14px', 'normal', '', 'normal', 'bold'),
 ('8', '1', '1', 'feedback', 'rgb(96,125,139)', 'rgb(38,50,56)', '1.0', 'Feedback', '', '14px', 'rgb(255,255,255)', '', '', '12px', 'rgb(255,255,255)', '4', '', NULL, '', 'rgb(255,255,255)', '14px', 'normal', '', 'normal', 'bold');

DROP TABLE IF EXISTS chain.Home_Screen_Images;
CREATE TABLE chain.Home_Screen_Images (id INTEGER, caption TEXT, image_url TEXT, image BLOB, gym_result_id TEXT);

DROP TABLE IF EXISTS chain.Category;
CREATE TABLE chain.Category (id TEXT, parent_category_id TEXT, name TEXT, result_id TEXT);
INSERT INTO chain.Category VALUES
 ('1', '', 'Club news', '101'),
 ('2', '1', 'Holiday hours', '101'),
 ('3', '', 'Club news', '102');

DROP TABLE IF EXISTS chain.Page;
CREATE TABLE chain.Page (id TEXT, category_id TEXT, name TEXT, page_content TEXT);
INSERT INTO chain.Page VALUES
 ('11', '1', 'New spin bikes', '<h1>New spin bikes</h1><p>Studio A has twenty new bikes.</p>'),
 ('12', '2', 'Winter holidays', '<h1>Winter holidays</h1><p>We close at 18:00 on 24 and 31 December.</p>'),
 ('13', '3', 'Pool reopening', '<h1>Pool reopening</h1><p>The pool reopens on Monday.</p>');

DROP TABLE IF EXISTS chain.Tell_A_Friend;
CREATE TABLE chain.Tell_A_Friend (chain_id TEXT, description TEXT);
INSERT INTO chain.Tell_A_Friend VALUES ('demogym', 'Train with me at Demo Fitness: your first class is free!');

DROP TABLE IF EXISTS chain.phone;
CREATE TABLE chain.phone (gym_result_id TEXT, extension TEXT, phone_number TEXT, department_name TEXT, phone_id TEXT);
INSERT INTO chain.phone VALUES
 ('101', '', '555-0101', 'Front desk', '1'),
 ('101', '12', '555-0102', 'Personal training', '2'),
 ('102', '', '555-0201', 'Front desk', '3');

DROP TABLE IF EXISTS chain.Promotions;
CREATE TABLE chain.Promotions (promotion_id TEXT, gym_result_id TEXT, url TEXT, target TEXT, globalid INTEGER, text TEXT, share_url TEXT);
INSERT INTO chain.Promotions VALUES
 ('1', '101', 'https://demofitness.example/img/promo1.png', 'https://demofitness.example/offers', 1, 'Bring a friend free all December', 'https://demofitness.example/offers'),
 ('2', '101', 'https://demofitness.example/img/promo2.png', '555-0101', 2, 'Call us about personal training', 'https://demofitness.example/pt'),
 ('3', '102', 'https://demofitness.example/img/promo3.png', 'offers@demofitness.example', 3, 'Ask about our family plans', 'https://demofitness.example/family'),
 ('5', '101', 'https://demofitness.example/img/promo5.png', 'membership@demofitness.example', 5, 'Ask us about corporate membership', ''),
 ('6', '101', 'https://demofitness.example/img/promo6.png', '$19.99', 6, 'Ten classes for $19.99', '');

DROP TABLE IF EXISTS chain.Promotions_Images;
CREATE TABLE chain.Promotions_Images (url TEXT, image BLOB);

DROP TABLE IF EXISTS chain.BookIt;
CREATE TABLE chain.BookIt (bookit_id TEXT, gym_result_id TEXT, button_name TEXT, button_email TEXT, button_web TEXT, button_phone TEXT);
INSERT INTO chain.BookIt VALUES
 ('1', '101', 'Book a massage', '', '', '555-0103'),
 ('2', '101', 'Book personal training', 'pt@demofitness.example', '', ''),
 ('3', '102', 'Book a court', '', 'https://demofitness.example/courts', '');

DETACH chain;

CREATE VIRTUAL TABLE temp.chainzip USING zipfile('src/main/assets/demogym_migym.sqlite.zip');
INSERT INTO temp.chainzip(name, data) VALUES ('demogym_migym.sqlite', readfile('target/demogym_migym.sqlite'));

-- The stand-in cloud storage serves its own, newer copy of the chain database, so a refresh shows.
ATTACH 'target/demogym_migym.sqlite' AS chain;
UPDATE chain.Gym SET name = 'Demo Fitness City Centre' WHERE result_id = '101';
INSERT INTO chain.Promotions VALUES
 ('4', '101', 'https://demofitness.example/img/promo4.png', 'https://demofitness.example/new-year', 4, 'New year, new you: join now', 'https://demofitness.example/new-year');
DETACH chain;
CREATE VIRTUAL TABLE temp.cloudzip USING zipfile('stubs/backend/data/demogym/migym.sqlite.zip');
INSERT INTO temp.cloudzip(name, data) VALUES ('demogym_migym.sqlite', readfile('target/demogym_migym.sqlite'));

-- The second chain: the same tables, holding one gym (201) with the classes of gym 101.
ATTACH 'target/demogym_migym.sqlite' AS chain;
VACUUM chain INTO 'target/peakgym_migym.sqlite';
DETACH chain;
ATTACH 'target/peakgym_migym.sqlite' AS peak;
DELETE FROM peak.Gym WHERE result_id <> '101';
UPDATE peak.Gym SET result_id = '201', name = 'Peak Performance Harbour', address = '8 Harbour Way',
    short_name = 'Harbour', city = 'Portland', state = 'ME', zip = '04101', lattitude = '43.6591',
    longitude = '-70.2568', email = 'harbour@peakperformance.example', website_url = 'https://peakperformance.example';
DELETE FROM peak.Event WHERE gym_result_id <> '101';
UPDATE peak.Event SET gym_result_id = '201';
DELETE FROM peak.phone WHERE gym_result_id <> '101';
UPDATE peak.phone SET gym_result_id = '201';
DELETE FROM peak.Promotions;
DELETE FROM peak.BookIt;
DELETE FROM peak.Category;
DELETE FROM peak.Page;
UPDATE peak.Chain_Features SET feature_value = 'Peak Performance' WHERE feature_name = 'chain_name';
UPDATE peak.Tell_A_Friend SET chain_id = 'peakgym', description = 'Train with me at Peak Performance!';
DETACH peak;
CREATE VIRTUAL TABLE temp.peakzip USING zipfile('stubs/backend/data/peakgym/migym.sqlite.zip');
INSERT INTO temp.peakzip(name, data) VALUES ('peakgym_migym.sqlite', readfile('target/peakgym_migym.sqlite'));

-- The stand-in's QA cloud storage (cloud/qa/) serves the chain's QA database, so a switch to QA shows.
ATTACH 'target/demogym_migym.sqlite' AS chain;
UPDATE chain.Gym SET name = 'Demo Fitness Riverside QA' WHERE result_id = '102';
DETACH chain;
CREATE VIRTUAL TABLE temp.qazip USING zipfile('stubs/backend/data/qa/demogym/migym.sqlite.zip');
INSERT INTO temp.qazip(name, data) VALUES ('demogym_migym.sqlite', readfile('target/demogym_migym.sqlite'));

ATTACH 'src/main/assets/MiGymUserConfig.sqlite' AS user;
DROP TABLE IF EXISTS user.MembershipCard;
CREATE TABLE user.MembershipCard (gym_result_id TEXT, membership_card_number TEXT, name TEXT);
DROP TABLE IF EXISTS user.FreeTrialPass;
CREATE TABLE user.FreeTrialPass (gym_result_id TEXT, name_of_user TEXT, phonenumber_of_use TEXT,
    location_of_gym TEXT, email_of_user TEXT, date_req_by_use TEXT);
DROP TABLE IF EXISTS user.ShareConunt;
CREATE TABLE user.ShareConunt (gym_result_id TEXT, count_share INTEGER);
DETACH user;

ATTACH 'src/main/assets/AdminNotification.sqlite' AS admin;
DROP TABLE IF EXISTS admin.Notifications;
CREATE TABLE admin.Notifications (gymid TEXT, messgae TEXT, date TEXT);
DETACH admin;
