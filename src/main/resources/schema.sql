create table if not exists bp_ability (
	ability_id bigint auto_increment primary key,
	code varchar(255),
	name varchar(255),
	data_status varchar(1),
	status int,
	source int,
	create_date datetime,
	done_date datetime
);

create table if not exists bp_activity (
	activity_id bigint auto_increment primary key,
	ability_id bigint,
	domain_service_id bigint,
	code varchar(255),
	name varchar(255),
	data_status varchar(1)
);

create table if not exists bp_flow_activity (
	flow_activity_id bigint auto_increment primary key,
	activity_id bigint,
	child_ability_id bigint,
	data_status varchar(1)
);

create table if not exists bp_extension (
	extension_id bigint primary key,
	domain_service_id bigint
);

create table if not exists bp_extsion_impl (
	extsion_impl_id bigint primary key,
	extension_id bigint,
	type varchar(255),
	enum_code varchar(255),
	text_content varchar(4000)
);
