-- Tables of the loaded s1025 declarations (PostgreSQL).
create table bilant1025 (
   id bigserial primary key,
   dec_id bigint not null,
   luna integer,
   an integer,
   cui varchar(10),
   den varchar(50),
   adresa varchar(200),
   telefon varchar(15),
   regcom varchar(18),
   caen varchar(4),
   bifamc integer,
   bifadd integer,
   tipbil varchar(2),
   codtt integer,
   codjj integer,
   codpp integer,
   nume_guv varchar(75),
   nume_dir varchar(75),
   calit_intocmit integer,
   nri_intocmit varchar(15),
   nume_auditor varchar(75),
   inreg_auditor varchar(15),
   cui_auditor varchar(10),
   totalplata_a bigint
);

create table f01 (
   id bigserial primary key,
   bilant1025_id bigint not null references bilant1025 (id),
   f01_0012 bigint,
   f01_0602 bigint,
   f01_0712 bigint,
   f02_0012 bigint,
   f02_0022 bigint
);
